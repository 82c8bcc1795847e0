/*
 * Builds a minimal editor by hand: a PipView holding the cached background, a canvas FrameLayout
 * for layers and a panel that hosts OptionFragment. The fragment is wired to these views through
 * its setters before it is committed. The one test puts a text overlay on top of two plain views
 * and moves it through the canvas's child order with the fragment's layer buttons. It checks that
 * the moves stop at both ends without adding or losing children, and that the matching indicator
 * view is visible at each limit.
 */
package app.gdt.watermark.ui.option;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.WSView.PipView;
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
        // The panel needs an id because the fragment transaction places the fragment by container
        // id.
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
        // commitNow attaches the fragment at once, so its views exist before the test calls
        // showTextOptions.
        activity.getSupportFragmentManager().beginTransaction().replace(panel.getId(), fragment, "optionFragment").commitNow();
    }

    @Test
    public void zOrderStopsAtTheTopAndBottomLayer() {
        TextStyle style = TextStyle.createDefault();
        style.text = "Layer";
        TransformOverlay text = new TransformOverlay(activity, style);
        // Two plain views under the text make three children, with the text on top at index 2.
        canvas.addView(new View(activity));
        canvas.addView(new View(activity));
        canvas.addView(text);
        View down = new View(activity), up = new View(activity);
        View maskDown = new View(activity), maskUp = new View(activity);
        fragment.setLayerButtons(down, up);
        fragment.setLayerIndicators(maskDown, maskUp);
        fragment.setSelectedText(text);
        fragment.showTextOptions();
        // The text starts at the top, so the upper-limit indicator is already shown.
        assertEquals(View.VISIBLE, maskUp.getVisibility());

        // Up from the top leaves the text at index 2 and the child count at 3.
        up.performClick();
        assertEquals(3, canvas.getChildCount());
        assertEquals(2, canvas.indexOfChild(text));

        // Two downs move the text from index 2 to 1 and then to 0.
        down.performClick();
        down.performClick();
        assertEquals(0, canvas.indexOfChild(text));
        assertEquals(View.VISIBLE, maskDown.getVisibility());
        // A further down at index 0 changes neither the order nor the count.
        down.performClick();
        assertEquals(0, canvas.indexOfChild(text));
        assertEquals(3, canvas.getChildCount());
    }
}
