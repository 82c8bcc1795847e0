/*
 * Checks the gallery picker against a fake media provider. setUp registers FakeMediaProvider for
 * the MediaStore authority and inserts three PNG images in two buckets. openPicker launches the
 * picker the way the home screen does, by calling openGalleryPicker and starting the recorded
 * intent. Tests then open the album popup, click grid tiles or the apply button, and read the
 * result code and intent the picker sets. Grid tile 0 is the camera tile and the images follow it,
 * with camera2, the one with the smallest DATE_TAKEN, at index 3.
 */
package app.gdt.watermark.feature.gallery.matise.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import app.gdt.watermark.feature.gallery.matise.internal.ui.widget.MessageDialogFragment;
import app.gdt.watermark.feature.main.MainActivity;

import com.gdt.addwatermark.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private ContentResolver resolver;
    /**
     * insertImage returns the file path, and the tests compare it with the paths the picker hands
     * back.
     */
    private String camera2;
    private String screenshot;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Both Camera images get bucket id "11", so they form one album and the list shows two
        // albums.
        insertImage("Camera", "11", "a.png", 3000);
        screenshot = insertImage("Screenshots", "22", "c.png", 2000);
        camera2 = insertImage("Camera", "11", "b.png", 1000);
    }

    /**
     * An image as the media scanner records it, with real PNG bytes in its file. Robolectric's
     * MediaStore names every bucket after the top folder, so the bucket columns are set afterwards.
     */
    private String insertImage(String album, String bucketId, String name, long takenAt) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + album);
        // The provider works out the file path from RELATIVE_PATH and DISPLAY_NAME; it is read
        // back from DATA below.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        values.put(MediaStore.Images.Media.DATE_TAKEN, takenAt);
        resolver.update(uri, values, null, null);
        String path;
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // The folder for the path may not exist yet, and FileOutputStream would fail without it.
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            // Real 4x4 PNG bytes, so the decodeFile check on a returned path yields a bitmap.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    /** Starts the picker from the home screen's openGalleryPicker and returns the started screen. */
    private GalleryActivity openPicker() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.openGalleryPicker();

        // The picker is started for a result; starting it from started.intent passes on the same
        // extras the home screen set.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(111, started.requestCode);
        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class, started.intent).setup().get();
        // Lets album and media loading posted to the main looper finish before the test reads any
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static RecyclerView grid(Activity picker) {
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        // measure(0, 0) is an unspecified spec; the layout then gives the list a 1080x1920 area so
        // it creates child views for getChildAt.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void listsBothAlbumsAndReturnsChosenPath() {
        GalleryActivity picker = openPicker();

        picker.findViewById(R.id.selected_album).performClick();
        ListView albums = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListAdapter adapter = albums.getAdapter();
        // Three rows: "All" plus one row per bucket.
        assertEquals(3, adapter.getCount());
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) adapter.getView(i, null, albums).findViewById(R.id.album_name)).getText().toString();
        }
        assertEquals(Arrays.asList("All", "Camera", "Screenshots"), Arrays.asList(names));

        // Position 2 is "Screenshots", as the name check above shows.
        albums.performItemClick(null, 2, adapter.getItemId(2));
        assertEquals("Screenshots", ((TextView) picker.findViewById(R.id.selected_album)).getText().toString());
        RecyclerView grid = grid(picker);
        assertEquals(2, grid.getAdapter().getItemCount()); // camera tile + the one screenshot
        grid.getChildAt(1).performClick();
        picker.findViewById(R.id.button_apply).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        // The pick comes back only in the path list extra, with no data Uri; request 0 tells it
        // apart from the camera request.
        assertNull(data.getData());
        assertEquals(0, data.getExtras().getInt("request", 0));
        List<String> paths = data.getStringArrayListExtra("extra_result_selection_path");
        assertEquals(Arrays.asList(screenshot), paths);
        assertNotNull(BitmapFactory.decodeFile(paths.get(0)));
    }

    @Test
    public void secondPickOverLimitShowsMessageAndKeepsFirst() {
        GalleryActivity picker = openPicker();
        RecyclerView grid = grid(picker);
        // Four tiles: the camera tile and the three images.
        assertEquals(4, grid.getAdapter().getItemCount());

        grid.getChildAt(3).performClick(); // the oldest: camera2
        // The picker allows only one pick, so this second one shows MessageDialogFragment, tagged
        // with its class name, and leaves the first pick in place.
        grid.getChildAt(1).performClick();
        // The dialog is committed through the looper, so the fragment can be found only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(picker.getSupportFragmentManager().findFragmentByTag(MessageDialogFragment.class.getName()));
        picker.findViewById(R.id.button_apply).performClick();
        assertEquals(Arrays.asList(camera2), shadowOf(picker).getResultIntent().getStringArrayListExtra("extra_result_selection_path"));
    }

    @Test
    public void cameraTileAsksCallerForCamera() {
        GalleryActivity picker = openPicker();
        // The camera tile returns RESULT_OK with request 24, leaving the caller to open the
        // camera.
        grid(picker).getChildAt(0).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(24, shadowOf(picker).getResultIntent().getExtras().getInt("request", 0));
    }
}
