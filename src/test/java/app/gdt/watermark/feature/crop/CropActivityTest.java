/*
 * Drives the crop screen under Robolectric with native graphics. open writes a three-colour PNG,
 * starts CropActivity with its path and runs the main looper, and each test then clicks ratio,
 * rotate, reset or done buttons or sends touch events. It then checks the angle, the labels, the
 * crop frame and the bitmap that done leaves in BitmapCache.largeBitmap. The done result arrives
 * asynchronously, so tests poll by sleeping 10 ms and idling the looper, for up to 300 rounds,
 * until a next activity has been started. imageCoversFrame maps the frame back into image space to
 * check that the frame stays on the picture after each turn.
 */
package app.gdt.watermark.feature.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.crop.ucrop.GestureCropImageView;
import app.gdt.watermark.feature.crop.ucrop.OverlayView;
import app.gdt.watermark.feature.crop.ucrop.UCropView;
import app.gdt.watermark.feature.signature.SignatureActivity;

import com.gdt.addwatermark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    /**
     * Set by open(), so every test has to call open() before touching any view.
     */
    private CropActivity activity;

    /** Opens the screen on a 1200x800 file: green outer 200 px columns, red then blue in the middle 800. */
    private void open() throws Exception {
        Bitmap source = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        canvas.drawColor(Color.GREEN);
        canvas.clipRect(200, 0, 600, 800);
        canvas.drawColor(Color.RED);
        // REPLACE drops the earlier red clip instead of intersecting with it; 200..600 and
        // 600..1000 share only an edge, so an intersection would leave nothing for blue to paint.
        canvas.clipRect(600, 0, 1000, 800, android.graphics.Region.Op.REPLACE);
        canvas.drawColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clears the static cache so a bitmap left by an earlier test cannot satisfy this test's
        // checks on the output.
        BitmapCache.largeBitmap = null;
        // The "path" extra is the only input the activity is given; it reads the PNG written just
        // above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("path", file.getAbsolutePath());
        activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // Advances the looper clock 400 ms, which also runs tasks posted with a delay inside that
        // window, not just those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private String degree() {
        return ((TextView) activity.findViewById(R.id.textDegree)).getText().toString();
    }

    /** True when every corner of the crop frame lies on the image. */
    private boolean imageCoversFrame() {
        // The image view's matrix maps bitmap pixels to view space, so its inverse takes the
        // view-space crop corners back to bitmap coordinates.
        GestureCropImageView image = ((UCropView) activity.findViewById(R.id.ucropView)).getCropImageView();
        Matrix inverse = new Matrix();
        image.getImageMatrix().invert(inverse);
        float[] corners = {image.cropRect.left, image.cropRect.top, image.cropRect.right, image.cropRect.top,
                image.cropRect.right, image.cropRect.bottom, image.cropRect.left, image.cropRect.bottom};
        inverse.mapPoints(corners);
        for (int i = 0; i < corners.length; i += 2) {
            // Bounds are the scaled bitmap size, 1920x1280, with half a pixel of slack for float
            // rounding in the matrix maths.
            if (corners[i] < -0.5f || corners[i] > 1920.5f || corners[i + 1] < -0.5f || corners[i + 1] > 1280.5f) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void squareRatioThenDoneOpensTheEditorWithTheMiddleSquare() throws Exception {
        open();
        RecyclerView ratios = activity.findViewById(R.id.rcyRatio);
        // Adapter position 1 is the square ratio button; the holder exists only because setup has
        // laid the list out.
        ratios.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn).performClick();
        idle();

        activity.findViewById(R.id.btnDone).performClick();
        Intent next = null;
        // Bounded wait: if nothing starts within 300 rounds, next stays null and the assertNotNull
        // below fails.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(10);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertNotNull(next);
        assertEquals(SignatureActivity.class.getName(), next.getComponent().getClassName());
        // Done both hands the cut to the editor and finishes the crop screen.
        assertTrue(activity.isFinishing());
        Bitmap cut = BitmapCache.largeBitmap;
        // The source is first scaled to a long side of 1920 (1920x1280); its middle square is 1280x1280.
        assertEquals(cut.getHeight(), cut.getWidth());
        assertEquals(1280, cut.getWidth(), 2);
        int middle = cut.getHeight() / 2;
        // Scaled by 1.6, the green columns are 320 px wide and the red/blue edge is at x = 960;
        // the square spans 320..1600, so red fills its left half and blue its right, and the
        // probes keep 3 or 4 px away from the edges.
        assertEquals(Color.RED, cut.getPixel(3, middle));
        assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 2 - 4, middle));
        assertEquals(Color.BLUE, cut.getPixel(cut.getWidth() / 2 + 4, middle));
        assertEquals(Color.BLUE, cut.getPixel(cut.getWidth() - 4, middle));
    }

    @Test
    public void theSizeLabelShowsTheFrameOnOpeningAndAfterAFreeCornerDrag() throws Exception {
        open();
        TextView label = activity.findViewById(R.id.textResolution);
        // At opening the frame covers the whole scaled bitmap, so the label shows its full size.
        assertEquals("1920 x 1280", label.getText().toString());

        OverlayView overlay = ((UCropView) activity.findViewById(R.id.ucropView)).getOverlayView();
        RectF frame = overlay.getCropViewRect();
        // Three events drag the bottom-right corner 60 px left and 50 px up; they share downTime
        // t, so the overlay reads them as one gesture.
        float[] xs = {frame.right, frame.right - 60, frame.right - 60}, ys = {frame.bottom, frame.bottom - 50, frame.bottom - 50};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], ys[i], 0));
        }
        idle();
        // Read before done so that the label is checked against the size of the bitmap actually
        // produced, not against a number worked out here.
        String size = label.getText().toString();
        activity.findViewById(R.id.btnDone).performClick();
        for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(BitmapCache.largeBitmap.getWidth() + " x " + BitmapCache.largeBitmap.getHeight(), size);
    }

    @Test
    public void wheelTurnsByDeltaOver42AndButtonsTurnAQuarterOrReset() throws Exception {
        open();
        GestureCropImageView image = ((UCropView) activity.findViewById(R.id.ucropView)).getCropImageView();
        View wheel = activity.findViewById(R.id.progress_degree);
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // A move of 126 px along the wheel gives 126 / 42 = 3 degrees.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + 126, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10 + 126, y, 0));
        idle();
        assertEquals(3f, image.getCurrentAngle(), 1e-3);
        // The label uses one decimal and a degree sign; String.format here uses the same default
        // locale as the app.
        assertEquals(String.format("%.1f°", 3f), degree());
        assertTrue(imageCoversFrame());

        // The rotate button adds 90 to the current angle, so 3 becomes 93 rather than 90.
        activity.findViewById(R.id.btnRotate).performClick();
        idle();
        assertEquals(93f, image.getCurrentAngle(), 1e-3);
        assertEquals(String.format("%.1f°", 93f), degree());
        assertTrue(imageCoversFrame());

        activity.findViewById(R.id.btnReset_Crop).performClick();
        idle();
        assertEquals(0f, image.getCurrentAngle(), 1e-3);
        assertEquals(String.format("%.1f°", 0f), degree());
        assertTrue(imageCoversFrame());
    }
}
