/*
 * A single end-to-end Robolectric test walks the create-watermark path: home, a red colour
 * background, a text layer, save, Library, gallery pick, crop, then the tiled editor. Robolectric
 * only records the intents an activity starts, so each next activity is built by hand from the
 * recorded intent, and results are passed back with receiveResult. idle() advances the main looper
 * 300 ms. waitFor polls with real 20 ms sleeps for work that ends asynchronously. Checks decode
 * the saved PNG and the tiled view's watermark bitmap and count sampled pixels.
 */
package app.gdt.watermark.feature.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.WSView.TiledWatermarkView;
import app.gdt.watermark.feature.crop.CropActivity;
import app.gdt.watermark.feature.gallery.matise.ui.GalleryActivity;
import app.gdt.watermark.feature.main.MainActivity;
import app.gdt.watermark.feature.signature.SignatureActivity;

import com.gdt.addwatermark.R;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The create-watermark journey as home starts it: colour background, text, save, Library, crop, editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateFromHomeTest {
    /**
     * Opaque red, the same value as Color.RED. It is compared exactly against saved pixels.
     */
    private static final int RED = Color.rgb(255, 0, 0);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Gives up after 200 rounds, about 4 s of sleeping plus the idles, and then fails with the
     * final assertTrue.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void colourAndTextSaveThenLibraryLeadsThroughCropToTheTiledEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permissions are granted up front, as a user would on prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        // The photo is inserted before home starts, so the later gallery query can find it.
        String photo = insertPhoto();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        home.findViewById(R.id.layout_cteate_watermark).performClick();
        ShadowActivity.IntentForResult start = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CreateActivity.class.getName(), start.intent.getComponent().getClassName());
        // The create screen is built from the intent home recorded, not started by Robolectric.
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class, start.intent).setup().get();
        idle();

        // Background "Color": the last group tile opens the picker.
        create.findViewById(R.id.llBackground).performClick();
        idle();
        Fragment background = create.getSupportFragmentManager().findFragmentByTag("backgroundFragment");
        RecyclerView groups = background.getView().findViewById(R.id.reGroupSticker);
        // The group tiles appear asynchronously, so the test waits until there are more than two
        // of them and the last holder exists.
        waitFor(() -> groups.getAdapter().getItemCount() > 2 && groups.findViewHolderForAdapterPosition(groups.getAdapter().getItemCount() - 1) != null);
        groups.findViewHolderForAdapterPosition(groups.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.item).performClick();
        idle();
        // The colour picker is looked up under the empty tag in the background fragment's child
        // fragment manager.
        ColorPickerDialog picker = (ColorPickerDialog) background.getChildFragmentManager().findFragmentByTag("");
        // Sets the chosen colour first; the positive button then confirms it.
        picker.onColorChanged(RED);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // A text layer through dialog_add_text.
        create.findViewById(R.id.llText).performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.edText)).setText("WWWW");
        dialog.findViewById(R.id.tvAdd).performClick();
        idle();

        create.findViewById(R.id.btnDone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/SignaturePad").listFiles();
        assertEquals(1, saved.length);
        Bitmap png;
        try (InputStream in = new FileInputStream(saved[0])) {
            png = BitmapFactory.decodeStream(in);
        }
        assertEquals(1500, png.getWidth());
        assertEquals(1500, png.getHeight());
        // Both corners are red, so the colour background fills the whole 1500×1500 image.
        assertEquals(RED, png.getPixel(5, 5));
        assertEquals(RED, png.getPixel(1490, 1490));
        // Every 5th pixel in each direction is sampled, 300×300 = 90,000 samples. A red channel
        // below 60 cannot be background (255), so it counts as text, and more than 50 such samples
        // are required.
        int text = 0;
        for (int y = 0; y < 1500; y += 5) {
            for (int x = 0; x < 1500; x += 5) {
                if (Color.red(png.getPixel(x, y)) < 60) text++;
            }
        }
        assertTrue("text pixels " + text, text > 50);

        // Library: the gallery picker, then crop with the picked path.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLibrary).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        // The Library button is expected to start the picker with request code 111.
        assertEquals(111, pick.requestCode);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        idle();
        RecyclerView grid = gallery.findViewById(R.id.recyclerview);
        // measure(0, 0) passes unspecified specs, and layout() then gives the grid a 1080×1920
        // frame so it creates child views to click.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(1).performClick(); // 0 is the camera tile
        gallery.findViewById(R.id.button_apply).performClick();
        // The gallery's own result code and intent are relayed to the create screen.
        shadowOf(create).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Intent cropIntent = shadowOf(create).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        // The crop intent carries the inserted photo's file path in "path".
        assertEquals(photo, cropIntent.getStringExtra("path"));

        // smallBitmap still holds the saved 1500-pixel watermark while crop runs.
        Bitmap watermark = BitmapCache.smallBitmap;
        assertEquals(1500, watermark.getWidth());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        idle();
        while (shadowOf(crop).getNextStartedActivity() != null) ; // the picker's start, already followed
        // The editor start follows asynchronous work, so waitFor polls until an intent is
        // recorded.
        crop.findViewById(R.id.btnDone).performClick();
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        Intent editorIntent = shadowOf(crop).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), editorIntent.getComponent().getClassName());

        SignatureActivity editor = Robolectric.buildActivity(SignatureActivity.class, editorIntent).setup().get();
        idle();
        // largeBitmap now holds the green photo inserted at the start.
        assertEquals(Color.GREEN, BitmapCache.largeBitmap.getPixel(10, 10));
        // The tiled view is expected to be the second child of llPip.
        TiledWatermarkView tiled = (TiledWatermarkView) ((ViewGroup) editor.findViewById(R.id.llPip)).getChildAt(1);
        assertTrue(tiled.hasWatermark());
        // The view is drawn once into a throwaway bitmap of its own size before its watermark
        // bitmap is read.
        tiled.draw(new Canvas(Bitmap.createBitmap(tiled.getWidth(), tiled.getHeight(), Bitmap.Config.ARGB_8888)));
        Bitmap tiles = tiled.getWatermarkBitmap();
        int red = 0;
        // Every 4th pixel is sampled. A red channel above 200 with green below 60 counts as the
        // red watermark, and more than 100 such samples are required.
        for (int y = 0; y < tiles.getHeight(); y += 4) {
            for (int x = 0; x < tiles.getWidth(); x += 4) {
                int c = tiles.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 60) red++;
            }
        }
        assertTrue("watermark pixels " + red, red > 100);
    }

    /** A green photo as the media scanner records it; returns its file path. */
    private static String insertPhoto() throws Exception {
        // FakeMediaProvider is registered under the MediaStore authority, so insert and query
        // below have a provider to work with.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Camera");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        // The DATA column gives the file path the provider assigned. The file itself is written
        // below.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // The provider records only the row, so the parent folders are made before writing.
        new File(path).getParentFile().mkdirs();
        // A 400×300 green image; the editor later checks for this green at (10, 10).
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }
}
