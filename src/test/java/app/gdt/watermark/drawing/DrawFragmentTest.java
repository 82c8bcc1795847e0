/*
 * Robolectric tests of DrawFragment cover four things: cropping a bitmap to its non-transparent
 * bounds, switching the embedded BrushView between eraser and line mode, restoring the screen when
 * its activity is recreated, and a colour-swatch click that lands late. host() puts the fragment
 * into a plain FragmentActivity and drains the main looper so the fragment's views are built and
 * laid out. screen() fetches the fragment by tag each time, so it also finds the fragment instance
 * that the manager restores after recreate().
 */
package app.gdt.watermark.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.feature.WSView.drawing.BrushView;

import com.gdt.addwatermark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawFragmentTest {

    /**
     * Trace: the pixels at (10,30) and (19,39) give bounds of x 10..19 and y 30..39, so the crop
     * is 10×10 and its top-left is the red pixel. The second pixel has alpha 1, so even the
     * faintest non-zero alpha counts as drawn content. A fully transparent bitmap yields null.
     */
    @Test
    public void cropKeepsExactlyTheDrawnPixelsAndIsNullWhenNothingIsDrawn() {
        DrawFragment fragment = DrawFragment.newInstance();
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        assertNull(fragment.cropToContent(bitmap));

        bitmap.setPixel(10, 30, Color.RED);
        bitmap.setPixel(19, 39, Color.argb(1, 0, 0, 0));
        Bitmap cropped = fragment.cropToContent(bitmap);
        assertEquals(10, cropped.getWidth());
        assertEquals(10, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
    }

    /** The screen shown in an activity and laid out, so its canvas exists. */
    private static ActivityController<FragmentActivity> host() {
        // setup() runs create, start and resume, so android.R.id.content exists before the
        // fragment is added to it.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment synchronously, and the idle that follows runs any work
        // its views posted.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DrawFragment.newInstance(), DrawFragment.TAG).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static View screen(ActivityController<FragmentActivity> controller) {
        // The fragment is looked up by tag rather than kept, because recreate() replaces the
        // instance with a restored one.
        return controller.get().getSupportFragmentManager().findFragmentByTag(DrawFragment.TAG).getView();
    }

    @Test
    public void tappingTheLastLineModeAfterTheEraserDrawsAgain() {
        View view = screen(host());
        // The BrushView is expected to be the first child of llContainer.
        BrushView brush = (BrushView) ((ViewGroup) view.findViewById(R.id.llContainer)).getChildAt(0);
        view.findViewById(R.id.btnEraser).performClick();
        assertTrue(brush.eraserMode);
        view.findViewById(R.id.btnLine).performClick();
        assertFalse(brush.eraserMode);
    }

    @Test
    public void theScreenIsRestoredWhenItsActivityIsRecreated() {
        ActivityController<FragmentActivity> controller = host();
        // recreate() destroys the activity and builds a new one, and the restored fragment must
        // come back with a view.
        controller.recreate();
        assertNotNull(screen(controller));
    }

    @Test
    public void aSwatchTapLandingAfterItsRowScrolledAwayIsIgnored() {
        // There is no assertion: the test passes as long as clicking the first swatch's old item
        // view does not throw after the list has scrolled far away and settled.
        View view = screen(host());
        RecyclerView colors = view.findViewById(R.id.reLineColor);
        View first = colors.findViewHolderForAdapterPosition(0).itemView;
        colors.scrollToPosition(97);
        shadowOf(Looper.getMainLooper()).idle();
        first.performClick();
    }
}
