/*
 * Exercises the signature editor on a gray 1000x800 photo: filters, each way to add a layer, layer
 * order, the tiled watermark panel, saving to DCIM/Watermark and opening share, a failed save, and
 * back handling. open places the photo, and an optional created watermark, in BitmapCache before
 * building the activity; openFromCrop instead goes through CropActivity's Done as the app does.
 * Helpers drive the fragments the editor shows by tag, wait for their lists to bind, then render
 * views or decode the saved JPEG to count pixels. Native graphics mode makes drawing, compressing
 * and decoding real.
 */
package app.gdt.watermark.feature.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.drawing.DrawFragment;
import app.gdt.watermark.feature.WSView.PipView;
import app.gdt.watermark.feature.WSView.TiledWatermarkView;
import app.gdt.watermark.feature.WSView.sticker.StickerView;
import app.gdt.watermark.feature.WSView.transform.TransformOverlay;
import app.gdt.watermark.feature.crop.CropActivity;
import app.gdt.watermark.feature.main.MainActivity;
import app.gdt.watermark.feature.share.ShareActivity;
import app.gdt.watermark.util.ImageUtils;
import app.gdt.watermark.util.PreferenceHelper;

import com.gdt.addwatermark.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureActivityTest {
    /**
     * The photo's colour; the opacity test's expected pixel is worked out from it.
     */
    private static final int GRAY = Color.rgb(128, 128, 128);
    private SignatureActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo ci = new ConfigurationInfo();
        // The same OpenGL ES 2 report the home test sets for the editors, in place before any
        // editor is built.
        ci.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
        // Saving writes to external storage, so this permission is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceHelper.instance = null;
        // A null smallBitmap opens the editor with no created watermark unless a test passes one
        // to open.
        BitmapCache.smallBitmap = null;
    }

    @After
    public void tearDown() {
        PreferenceHelper.instance = null;
    }

    @Test
    public void filterTapSetsTheOverlayAndTheBarItsOpacity() {
        open(null);
        click(R.id.layout_filters_options);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSubFilter).getVisibility());
        RecyclerView filters = activity.findViewById(R.id.reFilter);
        assertEquals(4, filters.getAdapter().getItemCount());

        // Tapping the second filter puts its bitmap on the photo view, not on a layer.
        filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imvFilter).performClick();
        ((SeekBar) activity.findViewById(R.id.sbOpacityFilter)).setProgress(100);

        PipView photo = (PipView) ((ViewGroup) activity.findViewById(R.id.llPip)).getChildAt(0);
        assertNotNull(photo.getFilterBitmap());
        // Progress 100 reaches the photo as filter opacity 200, so the bar's value is scaled
        // before it is applied.
        assertEquals(200, photo.getOpacityFilter());
    }

    @Test
    public void eachSignatureSourceAddsAMovableLayer() throws Exception {
        // A blue PNG saved where the created list finds signatures; the gallery step below also
        // picks this file.
        File saved = signatureFile(Color.BLUE);
        open(null);
        ViewGroup layers = activity.findViewById(R.id.llContainer);

        // Created list (mode 5): a tap adds the saved signature and closes the list.
        click(R.id.layout_signature);
        click(R.id.llLibrarySign);
        pickFirstSaved();
        assertEquals(1, layers.getChildCount());
        assertFalse(shown("createdFragment"));

        // Gallery (33).
        click(R.id.layout_signature);
        click(R.id.llGallerySign);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The gallery result carries the picked image as its data Uri.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        assertEquals(2, layers.getChildCount());

        // Camera (34): the photo is turned upright from its EXIF tag.
        click(R.id.layout_signature);
        click(R.id.llCameraSign);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // The camera result has no data, so the photo must already sit at takePhoto.jpg in the app
        // directory the editor reads.
        writeSidewaysPhoto(ImageUtils.getFileInAppDirectory("takePhoto.jpg", activity, "", ""));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Bitmap upright = ((StickerView) layers.getChildAt(2)).getStickerBitmap();
        // The 40x20 photo tagged ROTATE_90 becomes 20x40.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());

        // Text.
        click(R.id.layout_signature);
        click(R.id.llTextSign);
        addText("Hello");
        assertEquals("Hello", ((TransformOverlay) layers.getChildAt(3)).style.text);

        // Draw.
        click(R.id.layout_signature);
        click(R.id.llDrawSign);
        drawAStrokeAndFinish();
        assertTrue(layers.getChildAt(4) instanceof StickerView);
        assertFalse(shown(DrawFragment.TAG));

        // Sticker (type 2), twice: a closed picker opens again.
        for (int i = 5; i <= 6; i++) {
            click(R.id.layout_signature);
            click(R.id.llStickerSign);
            pickSticker();
            // Stickers from the signature menu are not decorations; the decoration tab's are, as
            // checked below.
            assertFalse(((StickerView) layers.getChildAt(i)).isDecoration);
        }
        // Decoration (type 3).
        click(R.id.layout_decoration);
        pickSticker();
        // Eight layers: created, gallery, camera, text, drawing, two stickers and one decoration.
        assertEquals(8, layers.getChildCount());
        assertTrue(((StickerView) layers.getChildAt(7)).isDecoration);
    }

    @Test
    public void downAndUpMoveTheNewOrCopiedTextAndTheEndMarksShowItsPlace() throws Exception {
        open(null);
        ViewGroup layers = activity.findViewById(R.id.llContainer);
        click(R.id.layout_signature);
        click(R.id.llTextSign);
        addText("A");
        click(R.id.layout_signature);
        click(R.id.llStickerSign);
        pickSticker();
        click(R.id.layout_signature);
        click(R.id.llTextSign);
        addText("B");
        // After three adds the order is A at 0, the sticker at 1 and B at 2, on top and selected.
        View text = layers.getChildAt(2);
        // maskUp shows while the selected layer is the last child; one step down puts B at index 1
        // and hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maskUp).getVisibility());
        click(R.id.btnDownView);
        assertSame(text, layers.getChildAt(1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.maskUp).getVisibility());

        // The copy goes on top as child 3 and becomes the selection, so the next down moves the
        // copy, not B.
        click(R.id.layout_copy);
        View copy = layers.getChildAt(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maskUp).getVisibility());
        click(R.id.btnDownView);
        assertSame(copy, layers.getChildAt(2));
    }

    @Test
    public void watermarkPanelTilesTheSignatureInThreeModes() throws Exception {
        signatureFile(Color.BLUE);
        // A bitmap in smallBitmap makes the editor open with tiles drawn and the watermark panel
        // shown.
        Bitmap created = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        created.eraseColor(Color.RED);
        open(created);
        // The second child of llPip is the tiled watermark, drawn over the photo.
        TiledWatermarkView watermark = (TiledWatermarkView) ((ViewGroup) activity.findViewById(R.id.llPip)).getChildAt(1);
        assertTrue(watermark.hasWatermark());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSubMenuWatermark).getVisibility());

        Bitmap tile = render(watermark);
        click(R.id.tvCross);
        Bitmap cross = render(watermark);
        click(R.id.tvPlus);
        Bitmap plus = render(watermark);
        // Tile, cross and plus each draw a different pattern.
        assertFalse(tile.sameAs(cross));
        assertFalse(cross.sameAs(plus));
        ((SeekBar) activity.findViewById(R.id.sbOpacity)).setProgress(100);
        // Progress 100 on this bar gives full opacity, 255.
        assertEquals(255, watermark.getOpacityWatermark());

        // Change watermark (mode 3): the saved signature replaces the tiles and adds no layer.
        click(R.id.tvChangeWatermark);
        pickFirstSaved();
        click(R.id.tvTile);
        // Back in tile mode the tiles differ from the first render, since the blue signature
        // replaced the red watermark.
        assertFalse(tile.sameAs(render(watermark)));
        // The watermark is never a layer, so llContainer stays empty.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.llContainer)).getChildCount());
    }

    @Test
    public void aChangedWatermarkTakesTheSizeTheBarShows() throws Exception {
        signatureFile(Color.BLUE);
        open(null);
        TiledWatermarkView watermark = (TiledWatermarkView) ((ViewGroup) activity.findViewById(R.id.llPip)).getChildAt(1);
        click(R.id.layout_wartermark);
        pickFirstSaved();
        Bitmap first = render(watermark);
        click(R.id.tvChangeWatermark);
        pickFirstSaved();
        // Picking the same signature again through Change must keep the size set by the bar, so
        // the render matches exactly.
        assertTrue(first.sameAs(render(watermark)));
    }

    @Test
    public void fromCropTheLayersAndWatermarkAreSavedAndShareOpens() throws Exception {
        signatureFile(Color.BLUE);
        File red = png(Environment.getExternalStorageDirectory(), Color.RED);
        openFromCrop();
        // No watermark yet: the tab opens the created list (mode 3) to pick one.
        click(R.id.layout_wartermark);
        pickFirstSaved();
        click(R.id.layout_signature);
        click(R.id.llGallerySign);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(red)));
        click(R.id.layout_signature);
        click(R.id.llTextSign);
        addText("WWWW");
        // Read after crop, which placed the scaled photo in BitmapCache.largeBitmap.
        int width = BitmapCache.largeBitmap.getWidth();
        int height = BitmapCache.largeBitmap.getHeight();

        Bitmap out = save();

        // The photo is scaled for upload: 1920 on the long side, 1000x800 kept in proportion
        // (the whole-photo crop frame is whole view pixels, as in uCrop, so a few rows may go).
        assertEquals(1920, width);
        // 800 × 1920 / 1000 = 1536, the expected height before the crop frame's rounding.
        assertTrue("height " + height, Math.abs(1536 - height) < 8);
        assertEquals(width, out.getWidth());
        assertEquals(height, out.getHeight());
        int sticker = 0, text = 0, watermark = 0;
        // Samples every fourth pixel in each direction, then counts points in three colour classes
        // to show each layer reached the file.
        for (int y = 0; y < height; y += 4) {
            for (int x = 0; x < width; x += 4) {
                int c = out.getPixel(x, y);
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // Clearly red points are the red gallery sticker.
                if (r > g + 80 && r > b + 80) sticker++;
                // Near-black points count as text; the gray photo (128) is well above 60.
                if (r < 60 && g < 60 && b < 60) text++;
                // Clearly blue points are the blue signature tiled as the watermark.
                if (b > r + 40 && b > g + 40) watermark++;
            }
        }
        assertTrue("sticker " + sticker, sticker > 100);
        assertTrue("text " + text, text > 10);
        assertTrue("watermark " + watermark, watermark > 100);
    }

    @Test
    public void stickerOpacityIsAppliedOnceOnSave() throws Exception {
        File red = png(Environment.getExternalStorageDirectory(), Color.RED);
        open(null);
        click(R.id.layout_signature);
        click(R.id.llGallerySign);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(red)));
        // Dragging to the middle of the track sets about half opacity.
        dragToMiddle(activity.findViewById(R.id.sbOpacitySticker));

        Bitmap out = save();

        // The centre pixel of the saved image is sampled.
        int c = out.getPixel(out.getWidth() / 2, out.getHeight() / 2);
        // Half red over the gray photo: about (191, 64, 64); applied twice it would be (159, 96, 96).
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - 191) < 12 && Math.abs(Color.green(c) - 64) < 12);
    }

    @Test
    public void aSaveThatCannotBeWrittenShowsTheErrorAndKeepsTheEditorAndItsLayers() throws Exception {
        File red = png(Environment.getExternalStorageDirectory(), Color.RED);
        // A plain file stands where the DCIM/Watermark folder goes, so the JPEG cannot be written.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        new File(dcim, "Watermark").createNewFile();
        open(null);
        click(R.id.layout_signature);
        click(R.id.llGallerySign);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(red)));
        StickerView sticker = (StickerView) ((ViewGroup) activity.findViewById(R.id.llContainer)).getChildAt(0);
        // A copy of the placement before save, to show a failed save leaves the sticker where it
        // was.
        Matrix placed = new Matrix(sticker.getCanvasMatrix());

        click(R.id.txt_save);
        // 600 ms of looper time lets the save attempt and its dialogs run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(activity.loadingDialog.isShowing());
        // The latest dialog is the error, still showing, while loadingDialog is gone.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(placed, sticker.getCanvasMatrix());
    }

    @Test
    public void backClosesTheOpenToolThenAsksBeforeGoingHome() {
        open(null);
        click(R.id.layout_decoration);
        assertTrue(shown("stickerFragment"));
        activity.onBackPressed();
        idle();
        assertFalse(shown("stickerFragment"));

        activity.onBackPressed();
        // The second back asks first; only btnOk starts home and finishes the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void open(Bitmap createdWatermark) {
        Bitmap photo = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GRAY);
        BitmapCache.largeBitmap = photo;
        BitmapCache.smallBitmap = createdWatermark;
        // setup runs create, start and resume so the views exist.
        ActivityController<SignatureActivity> controller = Robolectric.buildActivity(SignatureActivity.class).setup();
        activity = controller.get();
        idle();
        assertTrue(((ViewGroup) activity.findViewById(R.id.llPip)).getChildAt(0) instanceof PipView);
    }

    /** Opens the editor as the program does: a 1000x800 photo in CropActivity, then Done. */
    private void openFromCrop() throws Exception {
        // Written in the cache directory with the same size and colour open uses.
        File file = png(RuntimeEnvironment.getApplication().getCacheDir(), GRAY, 1000, 800);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("path", file.getPath());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, open).setup().get();
        idle();
        crop.findViewById(R.id.btnDone).performClick();
        // Crop's Done finishes after real time has passed, so this polls; peek leaves the intent
        // for getNextStartedActivity to read next.
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), editor.getComponent().getClassName());
        // Crop finishes itself once it hands the photo to the editor.
        assertTrue(crop.isFinishing());
        activity = Robolectric.buildActivity(SignatureActivity.class, editor).setup().get();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // 300 ms of main-looper time lets delayed posts run, not only work due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 tries with 20 ms real sleeps (about 4 s), then the assert fails the test
        // rather than letting it run on with an unbound list.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean shown(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // False if the fragment is missing, hidden or removed.
        return fragment != null && fragment.isVisible();
    }

    private View fragmentView(String tag) {
        // Throws if no fragment has this tag, so callers must open the tool first.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private void pickFirstSaved() throws InterruptedException {
        RecyclerView list = fragmentView("createdFragment").findViewById(R.id.reCreated);
        // The first saved signature sits at adapter position 1, which exists only once the list
        // has loaded.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imv).performClick();
        idle();
    }

    private void pickSticker() throws InterruptedException {
        RecyclerView grid = fragmentView("stickerFragment").findViewById(R.id.reChild);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imvSticker).performClick();
        idle();
        // Picking a sticker must close the picker.
        assertFalse(shown("stickerFragment"));
    }

    private void addText(String text) {
        // The text dialog is the latest AlertDialog; edText takes the text and tvAdd confirms it.
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.edText)).setText(text);
        dialog.findViewById(R.id.tvAdd).performClick();
        idle();
    }

    private void drawAStrokeAndFinish() {
        View draw = fragmentView(DrawFragment.TAG);
        View brush = ((ViewGroup) draw.findViewById(R.id.llContainer)).getChildAt(0);
        // Drawing before and after each event lets the brush view render the stroke as a screen
        // would.
        Canvas screen = new Canvas(Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888));
        brush.draw(screen);
        // A stroke along y = 100 from x 40 to 200; UP repeats 200 so it ends where the last move
        // did.
        float[] xs = {40, 120, 200, 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], xs[i], 100, 0);
            brush.dispatchTouchEvent(event);
            event.recycle();
            brush.draw(screen);
        }
        draw.findViewById(R.id.btnDone).performClick();
        idle();
    }

    /** Draws the screen (as the device does before Save is tapped), saves and returns the JPEG. */
    private Bitmap save() {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        click(R.id.txt_save);
        // Lets the save work and its dialogs run before reading results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Intent share = null;
        // Drains every started intent and keeps the last, which must be share.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            share = next;
        }
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The same value ShareActivityTest passes to open share as after a save.
        assertEquals(33, share.getIntExtra("requestShareFrom", 0));
        String path = share.getStringExtra("EXTRA_SAVED");
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Watermark");
        assertEquals(folder.getAbsolutePath(), new File(path).getParent());
        // Saved names take the form Image_ followed by digits and .JPEG.
        assertTrue(path, new File(path).getName().matches("Image_\\d+\\.JPEG"));
        assertTrue(activity.isFinishing());
        Bitmap out = BitmapFactory.decodeFile(path);
        assertNotNull(out);
        return out;
    }

    private static File signatureFile(int color) throws Exception {
        return png(new File(Environment.getExternalStorageDirectory(), "Pictures/SignaturePad"), color);
    }

    private static File png(File folder, int color) throws Exception {
        // Default signature size, 200x100.
        return png(folder, color, 200, 100);
    }

    private static File png(File folder, int color, int width, int height) throws Exception {
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The name comes from the colour, so the same colour overwrites one file; Color.RED gives
        // sig_ffff0000.png.
        File file = new File(folder, "sig_" + Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void writeSidewaysPhoto(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    private static void dragToMiddle(View bar) {
        // The centre of the track between its paddings; for example, width 300 with 20 padding on
        // each side gives 20 + 260 / 2 = 150.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static Bitmap render(View view) {
        // The view must be laid out already; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
