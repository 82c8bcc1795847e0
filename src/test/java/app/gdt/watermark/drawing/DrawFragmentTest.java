package app.gdt.watermark.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.gdt.addwatermark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawFragmentTest {

    @Test
    public void doneHandsBackTheStrokeCroppedToItsPixels() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        host.setId(R.id.llContainer);
        activity.setContentView(host);
        DrawFragment fragment = DrawFragment.newInstance();
        Bitmap[] result = new Bitmap[1];
        fragment.setDoneListener(bitmap -> result[0] = bitmap);
        activity.getSupportFragmentManager().beginTransaction().replace(host.getId(), fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ViewGroup container = fragment.getView().findViewById(R.id.llContainer);
        View brush = container.getChildAt(0);
        Canvas screen = new Canvas(Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888));
        brush.draw(screen); // the canvas is on screen before the first touch
        float[] xs = {40, 120, 200, 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], xs[i], 100, 0);
            brush.dispatchTouchEvent(event);
            event.recycle();
            brush.draw(screen);
        }

        fragment.getView().findViewById(R.id.btnDone).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertNotNull(result[0]);
        // The stroke spans x 40..200 on screen; the crop keeps that span and a thin band around y=100.
        assertTrue(result[0].getWidth() + "x" + result[0].getHeight(), result[0].getWidth() >= 160 && result[0].getWidth() <= 180);
        assertTrue(result[0].getHeight() < 20);
    }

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
}
