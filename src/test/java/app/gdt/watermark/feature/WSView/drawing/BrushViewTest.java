/*
 * Tests BrushView's stroke recording and undo/redo on a 100×100 bitmap with an identity matrix,
 * pen mode 2 and blue ink. The helpers feed touch events one at a time and draw the view onto an
 * off-screen canvas after each one, because a stroke is only saved when a frame is drawn. Tests
 * read undoList, redoList and bitmapCanvasLayer directly. The asserted visibilities show that a
 * mask view is VISIBLE while its action is unavailable and INVISIBLE once the action can be used.
 */
package app.gdt.watermark.feature.WSView.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushViewTest {
    private BrushView brush;
    private View undoMask, redoMask;
    /**
     * Only the target for brush.draw in touch(); its pixels are never checked.
     */
    private final Canvas screen = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

    @Before
    public void setUp() {
        brush = new BrushView(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // With the identity matrix, the touch coordinates (x 10..90, y 50) are the same as the
        // layer-bitmap coordinates that the assertions read.
        brush.setMatrix(new Matrix());
        brush.setMode(2);
        brush.setColor(Color.BLUE);
        undoMask = new View(RuntimeEnvironment.getApplication());
        redoMask = new View(RuntimeEnvironment.getApplication());
        brush.setUndoRedoButtons(undoMask, redoMask);
        // Drains work posted during setup before any test reads the mask visibilities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A horizontal stroke along y=50 from x=10 to x=90, drawn frame by frame as on screen. */
    private void stroke() throws InterruptedException {
        // Remembers the current snapshot count so the wait below can tell when the new snapshot
        // has arrived.
        int saved = brush.undoList.size();
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 50);
        touch(MotionEvent.ACTION_MOVE, 90);
        // After UP, the loop below polls every 10 ms for at most 200 rounds, about 2 s. It does
        // not fail on a timeout; the later assertions do.
        touch(MotionEvent.ACTION_UP, 90);
        // The snapshot of the finished stroke is saved when its last frame is drawn.
        for (int i = 0; i < 200 && brush.undoList.size() == saved; i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (x, 50) with no meta state. Its down time and event time are
        // both the current time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 50, 0);
        brush.onTouchEvent(event);
        // The event is recycled back to the pool once handled, so the brush must not keep a
        // reference to it.
        event.recycle();
        // Every event is followed by a frame, as on screen, since that frame is what commits the
        // stroke.
        brush.draw(screen);
    }

    private int alphaAt(int x) {
        // Only alpha is compared, because erased or undone pixels are fully transparent whatever
        // their colour channels hold.
        return Color.alpha(brush.bitmapCanvasLayer.getPixel(x, 50));
    }

    @Test
    public void undoAndRedoStepThroughStrokesAndShowTheMasks() throws InterruptedException {
        // Before any stroke, both masks show, so neither undo nor redo is available.
        assertEquals(View.VISIBLE, undoMask.getVisibility());
        assertEquals(View.VISIBLE, redoMask.getVisibility());

        stroke();
        assertEquals(Color.BLUE, brush.bitmapCanvasLayer.getPixel(50, 50));
        assertEquals(View.INVISIBLE, undoMask.getVisibility());
        assertEquals(View.VISIBLE, redoMask.getVisibility());

        brush.undo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alphaAt(50));
        assertEquals(View.VISIBLE, undoMask.getVisibility());
        assertEquals(View.INVISIBLE, redoMask.getVisibility());

        brush.redo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, brush.bitmapCanvasLayer.getPixel(50, 50));
        assertEquals(View.INVISIBLE, undoMask.getVisibility());
        assertEquals(View.VISIBLE, redoMask.getVisibility());

        // A new stroke after an undo drops the undone state from redo.
        brush.undo();
        stroke();
        assertEquals(View.VISIBLE, redoMask.getVisibility());
        // The redo state dropped by the new stroke still leaves two entries in redoList, and the
        // redo mask stays up.
        assertEquals(2, brush.redoList.size());
    }

    @Test
    public void aStrokeIsSavedWithTheFrameThatEndsIt() {
        // No wait is needed: the UP event's own draw already saves the snapshot. undoList then
        // holds the starting entry plus this stroke, 2 in all.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 50);
        touch(MotionEvent.ACTION_MOVE, 90);
        touch(MotionEvent.ACTION_UP, 90); // the next stroke may start at once
        assertEquals(2, brush.undoList.size());
        // Index 1 is the new stroke's snapshot. Blue at (50,50) shows it was taken after the
        // stroke reached the bitmap.
        assertEquals(Color.BLUE, brush.undoList.get(1).getPixel(50, 50));
    }

    @Test
    public void eraserClearsDrawnPixelsUntilAPenModeIsChosen() throws InterruptedException {
        stroke();
        brush.setEraserMode(true);
        // The second pass runs over the same line with the eraser on.
        stroke();
        assertEquals(0, alphaAt(70));
        assertEquals(Color.BLUE, brush.bitmapCanvasLayer.getPixel(15, 50));

        // Undo restores the snapshot from before the eraser pass, so x=70 is blue again without
        // idling the looper.
        brush.undo();
        assertEquals(Color.BLUE, brush.bitmapCanvasLayer.getPixel(70, 50));

        // Picking pen mode 3 is expected to turn the eraser off.
        brush.setMode(3);
        assertTrue(!brush.eraserMode);
    }
}
