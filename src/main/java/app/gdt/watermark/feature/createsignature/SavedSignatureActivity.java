/*
 * Shows a saved signature image full screen without a title bar and offers to go back or share it.
 * The image's file path arrives as the "path" string extra of the launching intent. The path is
 * kept in a field so the share branch can turn it into a URI for an ACTION_SEND intent.
 */
package app.gdt.watermark.feature.createsignature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import butterknife.ButterKnife;

import com.gdt.addwatermark.R;
import com.jackandphantom.circularimageview.RoundedImage;

import java.io.File;

public class SavedSignatureActivity extends AppCompatActivity {

    /**
     * Assigned by the view binding in onCreate, so it is null until ButterKnife.bind has run.
     */
    RoundedImage imgSignature;

    private String path;

    private void loadSignature() {
        // When the extra is missing nothing is decoded and the image view keeps its layout
        // default.
        path = getIntent().getStringExtra("path");
        if (path != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);

            imgSignature.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these two calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_saved_signature);
        // Binding must follow setContentView so the ids resolve, and must precede loadSignature,
        // which writes into imgSignature.
        ButterKnife.bind(this);

        loadSignature();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_share:
                File file = new File(path);
                Uri uri;
                // From Android N on, file URIs may not be handed to other apps, so a content URI
                // is built through the FileProvider registered under this authority; older
                // versions use the plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, "com.gdt.addwatermark.provider", file);
                } else {
                    uri = Uri.fromFile(file.getAbsoluteFile());
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app read the content URI without holding storage permission
                // itself.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/jpg");
                startActivity(shareIntent);
                break;
        }
    }
}
