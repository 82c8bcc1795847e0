/*
 * Lists every template background in a three-column grid, built by joining five WatermarkStyles
 * groups into one list in a fixed order. A tap looks the style up by its position in that list. A
 * premium style opens the purchase screen unless the user is premium; any other style decodes its
 * drawable into BitmapCache.largeBitmap and then starts CropActivity.
 */
package app.gdt.watermark.feature.template;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.WatermarkStyles;
import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.crop.CropActivity;
import app.gdt.watermark.feature.iap.IAPActivity;
import app.gdt.watermark.feature.iap.IapManager;
import app.gdt.watermark.feature.template.fragment.TemplateAdapter;
import app.gdt.watermark.model.style.WatermarkStyle;

import com.gdt.addwatermark.R;

import java.util.ArrayList;

/**
 * Template backgrounds in a three-column grid. A picked template becomes BitmapCache.largeBitmap
 * and goes to crop without a path; a premium one needs a purchase first.
 */
public class TemplateActivity extends AppCompatActivity {
    private ArrayList<WatermarkStyle> styles;
    private TemplateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        styles = new ArrayList<>();
        // The adapter position indexes this combined list, so the order of these calls sets the
        // grid order.
        styles.addAll(WatermarkStyles.lifeStyleWatermarks());
        styles.addAll(WatermarkStyles.lightWatermarks());
        styles.addAll(WatermarkStyles.templateWatermarks());
        styles.addAll(WatermarkStyles.macroWatermarks());
        styles.addAll(WatermarkStyles.backgroundWatermarks());
        adapter = new TemplateAdapter(styles, this, (view, pos) -> openTemplate(styles.get(pos)));
        RecyclerView recyclerView = findViewById(R.id.reTemplate);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the adapter's selection on each return to this screen, such as back from crop or
        // purchase.
        adapter.clearSelection();
    }

    private void openTemplate(WatermarkStyle style) {
        if (style.getPremium() && !IapManager.getInstance().isPremium(this)) {
            // The template is not opened after the purchase screen; the user must tap it again.
            startActivity(new Intent(this, IAPActivity.class));
            return;
        }
        // With no "path" extra, CropActivity crops BitmapCache.largeBitmap.
        BitmapCache.largeBitmap = BitmapFactory.decodeResource(getResources(), style.getResId());
        startActivity(new Intent(this, CropActivity.class));
    }
}
