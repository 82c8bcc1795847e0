/*
 * Exercises the crop view directly, without an activity. setUp writes a four-quadrant PNG, loads
 * it into the GestureCropImageView with a destination file, then measures and lays out the
 * UCropView at 432x432 so the overlay and image get a size to fit the frame into. Each test sets
 * the overlay's and the image's aspect ratio together, then rotates or drags, and checks either
 * the overlay rectangle and image matrix or the pixels of the saved crop. cropAndLoad waits for
 * the asynchronous save by sleeping and idling the main looper, up to 500 rounds of 10 ms, and
 * reads the written file back.
 */
package app.gdt.watermark.feature.crop.ucrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UCropViewTest {
    private UCropView view;
    private GestureCropImageView image;
    private OverlayView overlay;
    /**
     * The app's files dir holds both the source PNG and des.png, where cropAndSaveImage writes its
     * output.
     */
    private File dir;

    /**
     * A 300x200 source in four quadrants (red, green / blue, yellow) in a 432x432 crop view, whose
     * 16 px padding leaves 400x400 for the frame.
     */
    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        dir = context.getFilesDir();
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        canvas.clipRect(0, 0, 150, 100);
        canvas.drawColor(Color.RED);
        canvas.clipRect(150, 0, 300, 100, android.graphics.Region.Op.REPLACE);
        canvas.drawColor(Color.GREEN);
        canvas.clipRect(0, 100, 150, 200, android.graphics.Region.Op.REPLACE);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(150, 100, 300, 200, android.graphics.Region.Op.REPLACE);
        canvas.drawColor(Color.YELLOW);
        File src = new File(dir, "src.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        view = new UCropView(context, null);
        image = view.getCropImageView();
        overlay = view.getOverlayView();
        // The second Uri is the output file, so each crop overwrites des.png.
        image.setImageUri(Uri.fromFile(src), Uri.fromFile(new File(dir, "des.png")));
        // EXACTLY specs pin the size at 432 px regardless of content; layout then fixes the view
        // at the origin, which the touch coordinates in the drag tests rely on.
        view.measure(View.MeasureSpec.makeMeasureSpec(432, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(432, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 432, 432);
    }

    private Bitmap cropAndLoad() throws Exception {
        // A one-slot array lets the anonymous callback hand its Uri out; the offset and size
        // arguments are ignored.
        Uri[] result = new Uri[1];
        image.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                result[0] = resultUri;
            }

            @Override
            public void onCropFailure(Throwable t) {
                // Turns a reported failure into an assertion error instead of leaving result
                // empty.
                throw new AssertionError(t);
            }
        });
        // If no Uri arrives within 500 rounds, result[0] stays null and reading its path throws,
        // failing the test.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // decodeStream: the host's decodeFile needs java.io opened to Robolectric in NATIVE mode.
        try (FileInputStream in = new FileInputStream(result[0].getPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void quarterTurnCutsTheTurnedImage() throws Exception {
        // Mode 0 is the fixed frame, so the square set next holds.
        overlay.setFreestyleCropMode(0);
        overlay.setTargetAspectRatio(1f);
        // The overlay and the image each keep their own ratio, so both are set to 1.
        image.setTargetAspectRatio(1f);

        // Turned clockwise: the source's left edge is on top and its top edge on the right.
        image.postRotate(90f);
        // Moves and scales the turned image so that it covers the square frame again before
        // cutting.
        image.setImageToWrapCropBounds();
        assertEquals(90f, image.getCurrentAngle(), 1e-3);
        Bitmap crop = cropAndLoad();
        // Turned, the image is 200 wide and 300 tall, so the square frame is 200 px in source
        // pixels.
        assertEquals(200, crop.getWidth());
        assertEquals(200, crop.getHeight());
        // The asserted pixels fit crop (x, y) coming from source (50 + y, 199 - x); for example
        // (190, 100) comes from source (150, 9), the first green column.
        assertEquals(Color.BLUE, crop.getPixel(10, 10));
        assertEquals(Color.RED, crop.getPixel(190, 10));
        assertEquals(Color.RED, crop.getPixel(190, 99));
        assertEquals(Color.GREEN, crop.getPixel(190, 100));
        assertEquals(Color.YELLOW, crop.getPixel(10, 190));
    }

    /**
     * All three events share downTime t, so the views treat them as one gesture.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void fixedFrameKeepsRatioAndFreeFrameFollowsCorner() {
        overlay.setFreestyleCropMode(0);
        overlay.setTargetAspectRatio(16 / 9f);
        image.setTargetAspectRatio(16 / 9f);
        RectF frame = new RectF(overlay.getCropViewRect());
        assertEquals(16 / 9f, frame.width() / frame.height(), 0.01);
        // 216 is half of the 432 px view, so the frame is centred vertically.
        assertEquals(216, frame.centerY(), 1);

        // A fixed frame ignores its corner: the drag goes to the image, which is put back over the frame.
        drag(frame.right, frame.bottom, frame.right - 100, frame.bottom - 50);
        assertEquals(frame, overlay.getCropViewRect());
        RectF imageRect = new RectF(0, 0, 300, 200);
        image.getImageMatrix().mapRect(imageRect);
        // The image matrix works in the image view's space, which sits 16 px in from the overlay's
        // padding edge, so the offset makes the two comparable.
        imageRect.offset(16, 16);
        assertTrue(imageRect.contains(frame));

        // A free frame's corner follows the finger, and the image takes the new frame.
        overlay.setFreestyleCropMode(1);
        drag(frame.right, frame.bottom, frame.right - 100, frame.bottom - 50);
        RectF moved = overlay.getCropViewRect();
        // The top-left corner stays put; only the dragged corner moves, by exactly the finger's
        // 100 by 50 px.
        assertEquals(new RectF(frame.left, frame.top, frame.right - 100, frame.bottom - 50), moved);
        assertNotEquals(16 / 9f, moved.width() / moved.height(), 0.01);
        // The image's crop rectangle takes the new frame, shifted by the same 16 px padding.
        assertEquals(moved.width(), image.cropRect.width(), 1e-3);
        assertEquals(moved.left - 16, image.cropRect.left, 1e-3);
    }
}
