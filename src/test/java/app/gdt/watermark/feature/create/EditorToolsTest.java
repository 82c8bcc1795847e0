/*
 * Drives CreateActivity's draw, sticker and background tools with real clicks and touch events
 * under Robolectric, then checks the layers added to llContainer and the bitmap left in
 * BitmapCache.largeBitmap. setUp fakes an OpenGL ES 2.0 device, clears PreferenceHelper.instance
 * and builds the activity fresh for every test. The helpers click, idle the main looper, and poll
 * until a RecyclerView binds a position, because the pickers fill their lists off the main thread.
 * Two tests divert AsyncTask work into the workers list so a picker can be closed, or groups
 * tapped, before loading finishes; that work is then run by hand.
 */
package app.gdt.watermark.feature.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.drawing.DrawFragment;
import app.gdt.watermark.feature.WSView.sticker.StickerView;
import app.gdt.watermark.util.PreferenceHelper;

import com.gdt.addwatermark.R;
import com.jaredrummler.android.colorpicker.ColorPanelView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The draw, sticker and background tools as CreateActivity opens them into llFragment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {
    private CreateActivity activity;
    /**
     * Editor container that receives one StickerView per drawing, sticker or decoration; tests
     * count its children and read them in the order they were added.
     */
    private ViewGroup layers;

    @Before
    public void setUp() {
        ConfigurationInfo ci = new ConfigurationInfo();
        // The major version sits in the upper 16 bits, so this reports OpenGL ES 2.0 support; it
        // must be set before the activity is built so that any check of reqGlEsVersion sees a
        // capable device.
        ci.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
        // Drops a PreferenceHelper left over from an earlier test, so the activity built next
        // starts from this test's application state.
        PreferenceHelper.instance = null;
        // setup() runs the activity through create, start and resume; idling afterwards lets work
        // posted during startup run before llContainer is read.
        activity = Robolectric.buildActivity(CreateActivity.class).setup().get();
        idle();
        layers = activity.findViewById(R.id.llContainer);
    }

    @After
    public void tearDown() {
        PreferenceHelper.instance = null;
    }

    private static void idle() {
        // Runs main-looper tasks that fall due within the next 300 ms of fake time, enough for
        // posted work and short delays queued by a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks up to 200 times with 20 ms of real sleep each, about 4 s in all, idling between
        // checks so results posted from background threads are delivered; the test fails if the
        // condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Fragment fragment(String tag) {
        // Returns null once a tool has been removed, for example after Back.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private boolean shown(String tag) {
        Fragment fragment = fragment(tag);
        // A tool counts as shown only while its fragment exists and is visible, so a removed
        // fragment and a hidden one both give false.
        return fragment != null && fragment.isVisible();
    }

    /** Opens a tool, closes it with Back and opens it again. */
    private void openAfterBack(int toolId, String tag) {
        click(toolId);
        assertTrue(shown(tag));
        // Back must close only the tool and not the editor; the second click then proves the tool
        // can be opened again after that.
        activity.onBackPressed();
        idle();
        assertFalse(shown(tag));
        click(toolId);
        assertTrue(shown(tag));
    }

    /** Waits for a tool's list to bind the given position and returns its view. */
    private View item(String tag, int listId, int position) throws InterruptedException {
        RecyclerView list = fragment(tag).getView().findViewById(listId);
        // Polls because the adapter is filled asynchronously, and a holder exists only after a
        // layout pass has bound that position.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int assetColour(String path) throws Exception {
        // Decodes the bundled asset and samples its centre, giving the colour a layer made from
        // the same file should show at its own centre.
        try (InputStream in = activity.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
    }

    private static int centre(Bitmap bitmap) {
        // Integer halves, so a 300x200 bitmap is sampled at (150, 100).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void stroke(View brush, Canvas screen, float y) {
        // One horizontal drag at height y: down at x 40, moves to 120 and 200, then up at 200.
        float[] xs = {40, 120, 200, 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            long now = SystemClock.uptimeMillis();
            // Down time and event time are both now, with meta state 0.
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], xs[i], y, 0);
            brush.dispatchTouchEvent(event);
            event.recycle();
            // Drawing after each event copies what the screen does between frames.
            brush.draw(screen);
        }
    }

    @Test
    public void twoStrokesComeBackAsOneStickerLayer() throws Exception {
        openAfterBack(R.id.llDraw, DrawFragment.TAG);
        View draw = fragment(DrawFragment.TAG).getView();
        // The brush is the first child of the draw fragment's own llContainer, which is a
        // different view from the editor container of the same id held in layers.
        View brush = ((ViewGroup) draw.findViewById(R.id.llContainer)).getChildAt(0);
        // Off-screen canvas the size of the brush view, drawn into the way the screen would be.
        Canvas screen = new Canvas(Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888));
        brush.draw(screen); // the canvas is on screen before the first touch
        stroke(brush, screen, 100);
        Thread.sleep(100); // the first stroke's snapshot is kept while the finger moves to the next
        idle();
        stroke(brush, screen, 200);
        draw.findViewById(R.id.btnDone).performClick();
        idle();

        assertFalse(shown(DrawFragment.TAG));
        // Both strokes must come back together as a single layer, and that layer is not a
        // decoration.
        assertEquals(1, layers.getChildCount());
        StickerView layer = (StickerView) layers.getChildAt(0);
        assertFalse(layer.isDecoration);
        // Down the middle column: two painted bands (the strokes) with clear space between them.
        Bitmap drawing = layer.getStickerBitmap();
        int x = drawing.getWidth() / 2, bands = 0;
        boolean inBand = false;
        for (int y = 0; y < drawing.getHeight(); y++) {
            boolean painted = Color.alpha(drawing.getPixel(x, y)) > 0;
            // A band begins where a painted pixel follows a clear one; strokes at y 100 and 200
            // count as 2 only if the column stays transparent between them.
            if (painted && !inBand) bands++;
            inBand = painted;
        }
        assertEquals(2, bands);
    }

    @Test
    public void aStickerAndADecorationFromTheAssetPacksAreAdded() throws Exception {
        openAfterBack(R.id.llSticker, "stickerFragment");
        // The first group (Abstract) opens by itself; its second item is free.
        item("stickerFragment", R.id.reChild, 1).findViewById(R.id.imvSticker).performClick();
        idle();
        assertFalse(shown("stickerFragment"));
        // The picker has closed, and the sticker is the first and only layer.
        StickerView sticker = (StickerView) layers.getChildAt(0);
        assertFalse(sticker.isDecoration);
        // The layer's centre must match the centre of the asset it was made from.
        assertEquals(assetColour("stickers/Abstract/a2.png"), centre(sticker.getStickerBitmap()));

        // Decorations open in the same stickerFragment; item 1 of its first group becomes a second
        // layer flagged isDecoration.
        click(R.id.lLDecoration);
        item("stickerFragment", R.id.reChild, 1).findViewById(R.id.imvSticker).performClick();
        idle();
        assertFalse(shown("stickerFragment"));
        assertEquals(2, layers.getChildCount());
        StickerView decoration = (StickerView) layers.getChildAt(1);
        assertTrue(decoration.isDecoration);
        assertEquals(assetColour("decoration/Frames/f2.png"), centre(decoration.getStickerBitmap()));
    }

    @Test
    public void backgroundIsNoneAnAssetTheGalleryOrAColour() throws Exception {
        // Keeps the starting background so that choosing None can be checked against it.
        Bitmap plain = BitmapCache.largeBitmap;
        String tag = "backgroundFragment";
        openAfterBack(R.id.llBackground, tag);
        // Groups: None, Geometric, Paper, Gallery, Color. Paper's first image becomes the background.
        item(tag, R.id.reGroupSticker, 2).findViewById(R.id.item).performClick();
        idle();
        // Waits for the Paper grid to hold two items with the first one bound, so the tap below
        // lands in Paper and not in a grid still showing the previous group.
        waitFor(() -> {
            RecyclerView grid = fragment(tag).getView().findViewById(R.id.reChild);
            return grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(0) != null;
        });
        item(tag, R.id.reChild, 0).findViewById(R.id.imvSticker).performClick();
        idle();
        assertFalse(shown(tag));
        // The chosen asset is stored 1500 px wide.
        assertEquals(1500, BitmapCache.largeBitmap.getWidth());
        assertEquals(assetColour("background/Paper/p1.png"), centre(BitmapCache.largeBitmap));

        click(R.id.llBackground);
        // Position 0 is None, which must put the starting bitmap back.
        item(tag, R.id.reGroupSticker, 0).findViewById(R.id.item).performClick();
        idle();
        assertFalse(shown(tag));
        assertEquals(plain, BitmapCache.largeBitmap);

        click(R.id.llBackground);
        // Position 3 is Gallery: the picker closes and an activity is started for a result.
        item(tag, R.id.reGroupSticker, 3).findViewById(R.id.item).performClick();
        idle();
        assertFalse(shown(tag));
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(33, gallery.requestCode);
        // A 300x200 magenta PNG is served for the returned uri, so the result handler decodes a
        // known colour, which comes out scaled to 1500 px wide.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://test/background");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        assertEquals(1500, BitmapCache.largeBitmap.getWidth());
        assertEquals(Color.MAGENTA, centre(BitmapCache.largeBitmap));

        click(R.id.llBackground);
        // Position 4 is Color, which opens a colour dialog as a child fragment of the picker,
        // under the tag "".
        item(tag, R.id.reGroupSticker, 4).findViewById(R.id.item).performClick();
        idle();
        DialogFragment picker = (DialogFragment) fragment(tag).getChildFragmentManager().findFragmentByTag("");
        Dialog dialog = picker.getDialog();
        // The first GridView in the dialog holds the preset swatches; child 3 is the fourth
        // preset.
        GridView presets = find(dialog.getWindow().getDecorView(), GridView.class, 0);
        ColorPanelView swatch = find(presets.getChildAt(3), ColorPanelView.class, 0);
        int chosen = swatch.getColor();
        assertNotEquals(Color.BLACK, chosen); // black is where the picker starts
        // Selecting the swatch only sets the colour; the positive button confirms it and closes
        // the picker.
        swatch.performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shown(tag));
        assertEquals(chosen, centre(BitmapCache.largeBitmap));
        // A pixel near the corner must match as well as the centre, so the colour has to fill the
        // whole background.
        assertEquals(chosen, BitmapCache.largeBitmap.getPixel(3, 3));
    }

    /** Background work the pickers start, held until runWorkers so a test can act while they load. */
    private final List<Runnable> workers = new ArrayList<>();

    private void runWorkers() {
        // Runs held tasks first in, first out, idling after each so the results they post are
        // delivered; any task queued during the run is taken up by the same loop until none
        // remain.
        while (!workers.isEmpty()) {
            workers.remove(0).run();
            idle();
        }
    }

    @Test
    public void closingThePickersBeforeTheirGroupsLoadKeepsTheEditor() {
        // AsyncTask work is queued in workers instead of running, so both pickers can be closed
        // while their group lists are still unloaded.
        ShadowPausedAsyncTask.overrideExecutor(workers::add);
        click(R.id.llBackground);
        activity.onBackPressed();
        click(R.id.llSticker);
        activity.onBackPressed();
        idle();
        // The loads run and deliver only now, after both fragments are gone; neither picker may
        // come back.
        runWorkers();
        assertFalse(shown("backgroundFragment"));
        assertFalse(shown("stickerFragment"));
    }

    /** Opens a picker, lists its groups, then taps two groups before either has loaded. */
    private void tapTwoGroupsQuickly(int toolId, String tag, int first, int second, int secondSize) throws Exception {
        click(toolId);
        RecyclerView groups = fragment(tag).getView().findViewById(R.id.reGroupSticker);
        while (!workers.isEmpty()) workers.remove(0).run(); // lists the groups
        assertEquals(0, groups.getAdapter().getItemCount()); // which wait for delivery
        idle();
        runWorkers(); // delivers them; the first group opens by itself
        // Both taps come before runWorkers, so both group loads are queued and then run in the
        // order they were tapped.
        item(tag, R.id.reGroupSticker, first).findViewById(R.id.item).performClick();
        item(tag, R.id.reGroupSticker, second).findViewById(R.id.item).performClick();
        runWorkers();
        RecyclerView grid = fragment(tag).getView().findViewById(R.id.reChild);
        // The grid ends up with the second group's item count.
        assertEquals(secondSize, grid.getAdapter().getItemCount());
    }

    @Test
    public void twoQuickGroupTapsShowOnlyTheSecondGroup() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(workers::add);
        tapTwoGroupsQuickly(R.id.llBackground, "backgroundFragment", 2, 1, 2); // Paper, then Geometric
        // Closes the background picker before the sticker picker is opened with a fresh workers
        // queue.
        activity.onBackPressed();
        idle();
        tapTwoGroupsQuickly(R.id.llSticker, "stickerFragment", 1, 0, 3); // Nature, then Abstract
    }

    /** The n-th view of the given class under root, depth first. */
    private static <T extends View> T find(View root, Class<T> type, int n) {
        List<View> found = new ArrayList<>();
        collect(root, type, found);
        // Fails with IndexOutOfBoundsException when fewer than n + 1 views match.
        return type.cast(found.get(n));
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        // Pre-order walk: a view is added before its children, so a matching container comes
        // before any match nested inside it.
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
