/*
 * Full-screen, title-less screen that sets its status text to the wallpaper-set message when
 * created; its click handler either closes it or returns to the main screen.
 */
package app.gdt.watermark.feature.congrat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.gdt.watermark.feature.main.MainActivity;

import butterknife.ButterKnife;

import com.gdt.addwatermark.R;

/**
 * Shown only after ShareActivity has set the wallpaper, so the status text always tells that it
 * was set.
 */
public class CongratActivity extends AppCompatActivity {
    ImageView imgBackgroundFinish;
    ImageView imgBack;
    TextView txtStatus;
    ImageView imgDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_congrat);
        ButterKnife.bind(this);

        txtStatus.setText(R.string.congrat_wallpaper_set);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.layout_home:
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought
                // forward and the activities above it, this one included, are finished.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }
}
