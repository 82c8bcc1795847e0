package app.gdt.watermark.ui.option;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.WSView.PipView;
import app.gdt.watermark.feature.WSView.sticker.StickerView;
import app.gdt.watermark.feature.WSView.transform.TextStyle;
import app.gdt.watermark.feature.WSView.transform.TransformOverlay;

@RunWith(RobolectricTestRunner.class)
public class OptionFragmentTest {
    private AppCompatActivity activity;
    private FrameLayout canvas;
    private OptionFragment fragment;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        RelativeLayout pip = new RelativeLayout(activity);
        canvas = new FrameLayout(activity);
        FrameLayout panel = new FrameLayout(activity);
        panel.setId(View.generateViewId());
        root.addView(pip);
        root.addView(canvas);
        root.addView(panel);
        PipView main = new PipView(activity);
        main.setBgBitmap(BitmapCache.largeBitmap);
        pip.addView(main);
        fragment = new OptionFragment();
        fragment.setMainCanvasView(main);
        fragment.setPipContainer(pip);
        fragment.setCanvasContainer(canvas);
        fragment.setCanvasSize(1000, 1000);
        activity.getSupportFragmentManager().beginTransaction().replace(panel.getId(), fragment, "optionFragment").commitNow();
    }

    @Test
    public void zOrderStopsAtTheTopAndBottomLayer() {
        TextStyle style = TextStyle.createDefault();
        style.text = "Layer";
        TransformOverlay text = new TransformOverlay(activity, style);
        canvas.addView(new View(activity));
        canvas.addView(new View(activity));
        canvas.addView(text);
        View down = new View(activity), up = new View(activity);
        View maskDown = new View(activity), maskUp = new View(activity);
        fragment.setLayerButtons(down, up);
        fragment.setLayerIndicators(maskDown, maskUp);
        fragment.setStickerItemView(text);
        fragment.showTextOptions();
        assertEquals(View.VISIBLE, maskUp.getVisibility());

        up.performClick();
        assertEquals(3, canvas.getChildCount());
        assertEquals(2, canvas.indexOfChild(text));

        down.performClick();
        down.performClick();
        assertEquals(0, canvas.indexOfChild(text));
        assertEquals(View.VISIBLE, maskDown.getVisibility());
        down.performClick();
        assertEquals(0, canvas.indexOfChild(text));
        assertEquals(3, canvas.getChildCount());
    }

    @Test
    public void stickerOpacityBarShowsTheAlphaItSets() {
        ConfigurationInfo ci = new ConfigurationInfo();
        ci.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
        StickerView sticker = new StickerView(activity, Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        canvas.addView(sticker);
        fragment.setTextItemView(sticker);
        fragment.showStickerOptions();
        fragment.opacityStickerSeekBar.setProgress(20);
        shadowOf(fragment.opacityStickerSeekBar).getOnSeekBarChangeListener()
                .onProgressChanged(fragment.opacityStickerSeekBar, 20, true);

        fragment.opacityStickerSeekBar.setProgress(100);
        fragment.showStickerOptions();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(20, fragment.opacityStickerSeekBar.getProgress());
    }
}
