/*
 * Robolectric tests of CreateActivity, the layered editor. They cover saving to a 1500×1500 PNG,
 * the next-step dialog leading to crop, deleting, reordering and locking layers from the layer
 * panel, scaling text after a cancelled pinch, and repeated saves. setUp clears FileProvider's
 * static root cache and reports OpenGL ES 2 before each activity is built. The helpers add photo
 * layers through a faked gallery result and text layers through the text dialog, and return the
 * last child of llContainer as the new layer. Results are read from files on external storage,
 * from BitmapCache's static bitmaps and from the canvas's child order.
 */
package app.gdt.watermark.feature.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.WSView.sticker.StickerView;
import app.gdt.watermark.feature.WSView.transform.TransformOverlay;
import app.gdt.watermark.feature.create.reorder.LayerAdapter;
import app.gdt.watermark.feature.create.reorder.ReorderCallback;
import app.gdt.watermark.feature.crop.CropActivity;
import app.gdt.watermark.ui.option.OptionFragment;
import app.gdt.watermark.util.ImageUtils;

import com.gdt.addwatermark.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateActivityTest {
    private CreateActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, and each test has a new data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // getDeclaredField can reach a non-public field, and setAccessible lets get(null) read it;
        // null is passed because the field is static.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ConfigurationInfo ci = new ConfigurationInfo();
        // 0x20000 in reqGlEsVersion is OpenGL ES 2.0, with the major version in the upper 16 bits.
        // The ActivityManager reports it before the activity is built.
        ci.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
        activity = Robolectric.buildActivity(CreateActivity.class).setup().get();
        // Runs the work the activity posted during setup, so its fragments and views are in place
        // before a test starts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Adds a photo layer the way the "photo" tool does: gallery pick, result 22. */
    private StickerView addPhoto(int color) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        solid(color).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://test/photo" + color);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Clicking llGallery starts an activity for result. The test takes that request and
        // answers it with RESULT_OK and the registered URI, standing in for the gallery's reply.
        activity.findViewById(R.id.llGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        ViewGroup canvas = activity.findViewById(R.id.llContainer);
        // The photo just added is expected to be the last child of llContainer.
        return (StickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private static void touch(StickerView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event goes through dispatchTouchEvent, so the view's full touch handling sees it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the layer from its centre by (50, 30) and returns how far its matrix moved in x. */
    private static float drag(StickerView view) {
        // The view is drawn once into a 10×10 throwaway bitmap before its canvas matrix is read.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        float[] centre = {view.getStickerBitmap().getWidth() / 2f, view.getStickerBitmap().getHeight() / 2f};
        // Maps the bitmap centre into view coordinates, so the drag starts on the layer itself.
        view.getCanvasMatrix().mapPoints(centre);
        float[] before = new float[9];
        view.getCanvasMatrix().getValues(before);
        touch(view, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(view, MotionEvent.ACTION_MOVE, centre[0] + 50, centre[1] + 30);
        touch(view, MotionEvent.ACTION_UP, centre[0] + 50, centre[1] + 30);
        float[] after = new float[9];
        view.getCanvasMatrix().getValues(after);
        // Index 2 of the 3×3 matrix values is the x translation. A free drag of +50 moves it,
        // while a locked layer should report 0.
        return after[2] - before[2];
    }

    @Test
    public void saveWritesA1500PngTransparentWhereNothingIsDrawnAndKeepsTheLayerAlpha() throws Exception {
        // Only Pictures is created here; the save is then expected to write into
        // Pictures/SignaturePad below it.
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        // The red layer is set to half opacity (128 of 255); the centre pixel check below reads
        // that alpha back.
        addPhoto(Color.RED).setBitmapAlpha(128);

        activity.findViewById(R.id.btnDone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // idleFor advances the looper clock by one second, so delayed posts from the save run as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/SignaturePad").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("SGN\\d+\\.png"));
        Bitmap png;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            png = BitmapFactory.decodeStream(in);
        }
        assertEquals(1500, png.getWidth());
        assertEquals(1500, png.getHeight());
        // Nothing is drawn at the corner, so it is transparent. The centre pixel carries the red
        // layer at about half alpha, with a tolerance of 3 for rounding in blending and encoding.
        assertEquals(0, Color.alpha(png.getPixel(5, 5)));
        int centre = png.getPixel(750, 750);
        assertEquals(128, Color.alpha(centre), 3);
        assertEquals(255, Color.red(centre), 3);
        // The saved image also lands in BitmapCache.smallBitmap at full 1500-pixel width.
        assertEquals(1500, BitmapCache.smallBitmap.getWidth());
        // The next-step dialog is up.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera));
    }

    @Test
    public void thePickersCameraTileOrCameraInTheNextStepDialogLeadsToCropWithThePhoto() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        activity.findViewById(R.id.btnDone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog next = ShadowDialog.getLatestDialog();
        next.findViewById(R.id.btnLibrary).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker's result carries the extra "request" = 24, and the activity is then expected
        // to start a further activity for result with request code 2.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("request", 24));
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        next.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes the blue JPEG to takePhoto.jpg, where the capture is expected to put it, then
        // delivers RESULT_OK with null data, since the photo is read from the file.
        File photo = ImageUtils.getFileInAppDirectory("takePhoto.jpg", activity, "", "");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            solid(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // largeBitmap holds the decoded 200-pixel photo. A tolerance of 8 per channel covers JPEG
        // loss.
        assertEquals(200, BitmapCache.largeBitmap.getWidth());
        int pixel = BitmapCache.largeBitmap.getPixel(100, 100);
        assertEquals(255, Color.blue(pixel), 8);
        assertEquals(0, Color.red(pixel), 8);
    }

    @Test
    public void reorderInTheLayerPanelChangesTheCanvasOrderAndDeletedLayersStayOut() {
        // Three layers are added, each stacked above the one before.
        StickerView bottom = addPhoto(Color.RED);
        StickerView top = addPhoto(Color.GREEN);
        StickerView third = addPhoto(Color.BLUE);
        ViewGroup canvas = activity.findViewById(R.id.llContainer);
        OptionFragment options = (OptionFragment) activity.getSupportFragmentManager().findFragmentByTag("optionFragment");
        options.requestDelete(third); // the delete handle's call
        // Confirming the delete dialog removes the third layer.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        activity.findViewById(R.id.btnToggleLayer).performClick();
        idle();
        RecyclerView list = activity.findViewById(R.id.reLayer);
        // Only two rows remain, so the deleted layer is not listed.
        assertEquals(2, list.getAdapter().getItemCount());

        LayerAdapter adapter = (LayerAdapter) list.getAdapter();
        ReorderCallback callback = new ReorderCallback(adapter);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        // onMove followed by clearView is the order ItemTouchHelper uses at the end of a drag.
        // Swapping the two rows swaps the two canvas children, and the deleted layer is not put
        // back.
        callback.onMove(list, first, second);
        callback.clearView(list, first);

        assertEquals(2, canvas.getChildCount());
        assertSame(top, canvas.getChildAt(0));
        assertSame(bottom, canvas.getChildAt(1));
    }

    /** Adds a text layer through the text dialog and returns it. */
    private TransformOverlay addText(String words) {
        activity.findViewById(R.id.llText).performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.edText)).setText(words);
        // tvAdd adds the layer; idle lets it reach the canvas before the last child is read.
        dialog.findViewById(R.id.tvAdd).performClick();
        idle();
        ViewGroup canvas = activity.findViewById(R.id.llContainer);
        return (TransformOverlay) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    /** A two-finger event at (x, y) and 40 px to its right. */
    private static MotionEvent twoFingers(int action, float x, float y) {
        // Pointer ids 0 and 1, placed at x and at x + 40, both at height y.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            at[i].x = x + 40 * i;
            at[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers, with zero meta state, button state, device id, edge flags, source and
        // flags, and an x and y precision of 1.
        return MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aTextLayersCornerHandleScalesAgainAfterAPinchIsCancelled() {
        TransformOverlay text = addText("Text");
        text.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // The touch rect's centre and bottom-right corner, mapped to view coordinates below; the
        // corner is where the handle drag starts.
        float[] at = {text.getTouchRect().centerX(), text.getTouchRect().centerY(), text.getTouchRect().right, text.getTouchRect().bottom};
        text.getCanvasMatrix().mapPoints(at);
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // POINTER_DOWN with pointer index 1 placed in the action's index bits, meaning a second
        // finger goes down.
        text.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at[0], at[1]));
        text.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_CANCEL, at[0], at[1])); // the parent takes the gesture

        // mapRadius(1) measures the matrix scale. Dragging the corner by (30, 30) must grow it by
        // more than 5%.
        float before = text.getCanvasMatrix().mapRadius(1);
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[2], at[3], 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, at[2] + 30, at[3] + 30, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[2] + 30, at[3] + 30, 0));
        assertTrue(text.getCanvasMatrix().mapRadius(1) > before * 1.05f);
    }

    @Test
    public void lockInTheLayerPanelStopsADrag() {
        StickerView layer = addPhoto(Color.RED);
        // Before locking, a drag moves the layer by more than 0.01 in x.
        assertNotEquals(0f, drag(layer), 0.01f);

        activity.findViewById(R.id.btnToggleLayer).performClick();
        idle();
        RecyclerView list = activity.findViewById(R.id.reLayer);
        // With a single layer, row 0 is this layer, and its lock button is tapped.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnLock).performClick();

        assertEquals(0f, drag(layer), 0.01f);
    }

    @Test
    public void aSecondSaveGivesTheSameImageAndLeavesTheTextWhereItWas() {
        addPhoto(Color.RED);
        TransformOverlay text = addText("WWW");

        Bitmap[] saved = new Bitmap[2];
        Matrix[] textPlaced = new Matrix[2];
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.btnDone).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            saved[i] = BitmapCache.smallBitmap;
            // new Matrix copies the values, so the next save cannot change what was recorded.
            textPlaced[i] = new Matrix(text.transformMatrix);
        }

        // sameAs compares size, config and every pixel of the two saves.
        assertTrue(saved[1].sameAs(saved[0]));
        assertEquals(textPlaced[0], textPlaced[1]);
    }

    @Test
    public void aDraggedLayerRowKeepsItsHolderAsItPassesAnother() {
        addPhoto(Color.RED);
        addPhoto(Color.GREEN);
        activity.findViewById(R.id.btnToggleLayer).performClick();
        idle();
        RecyclerView list = activity.findViewById(R.id.reLayer);
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(0);

        // Only onMove runs here. After the 300 ms settle, the same holder object must sit at
        // position 1, meaning the holder itself followed the row.
        new ReorderCallback((LayerAdapter) list.getAdapter()).onMove(list, dragged, list.findViewHolderForAdapterPosition(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertSame(dragged, list.findViewHolderForAdapterPosition(1));
    }
}
