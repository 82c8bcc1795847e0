/*
 * Tests CreatedActivity from the point where a saved signature is picked, following it into the
 * background choices. pickSignature writes a 30x20 blue PNG into Pictures/SignaturePad under
 * external storage, starts the activity, taps the list entry for that file, and checks that it was
 * loaded into BitmapCache.smallBitmap. One test walks the template, crop and SignatureActivity
 * screens, building each activity from the intent the one before it started, and looks for blue
 * pixels in the tiled watermark. The other feeds library and camera results back and checks what
 * reaches crop, including an EXIF-rotated photo.
 */
package app.gdt.watermark.feature.created;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.WSView.TiledWatermarkView;
import app.gdt.watermark.feature.crop.CropActivity;
import app.gdt.watermark.feature.gallery.matise.ui.GalleryActivity;
import app.gdt.watermark.feature.signature.SignatureActivity;
import app.gdt.watermark.feature.template.TemplateActivity;
import app.gdt.watermark.util.ImageUtils;

import com.gdt.addwatermark.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatedActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Saves a blue signature, opens the list and picks it: the background dialog opens. */
    private static CreatedActivity pickSignature() throws Exception {
        // The pick reads from this folder under Robolectric's external storage root, which mkdirs
        // creates if it is absent.
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/SignaturePad");
        dir.mkdirs();
        Bitmap blue = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "SGN1.png"))) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Cleared first so that the width check below proves the pick loaded this 30x20 file and
        // not a bitmap left by an earlier test.
        BitmapCache.smallBitmap = null;
        CreatedActivity activity = Robolectric.buildActivity(CreatedActivity.class).setup().get();
        // Runs every task already queued on the main looper, with no fixed time window.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.reCreated);
        // Two entries with one file on disk; the saved file is expected at position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        // getChildAt relies on both entries having been laid out by the idle above.
        list.getChildAt(1).findViewById(R.id.imv).performClick();
        assertEquals(30, BitmapCache.smallBitmap.getWidth());
        return activity;
    }

    @Test
    public void aPickedSignatureReachesTheEditorAsItsWatermark() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // OpenGL ES 2.0, with the major version in the upper 16 bits, set before any activity is
        // built.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        CreatedActivity activity = pickSignature();

        // Background dialog, then a free template, then crop's Done.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing a template moves on to TemplateActivity, and the list screen finishes.
        dialog.findViewById(R.id.btnTemplate).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Building from the started intent carries its extras over, as a real launch would.
        TemplateActivity template = Robolectric.buildActivity(TemplateActivity.class, next).setup().get();
        idle();
        RecyclerView templates = template.findViewById(R.id.reTemplate);
        // Position 1 is the free template named in the comment above.
        templates.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgTemplate).performClick();
        next = shadowOf(template).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), next.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, next).setup().get();
        idle();
        crop.findViewById(R.id.btnDone).performClick();
        // Crop's Done completes asynchronously, so this polls up to 200 times at 20 ms each; peek
        // leaves the intent queued for the getNextStartedActivity call below.
        for (int i = 0; i < 200 && shadowOf(crop).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        next = shadowOf(crop).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), next.getComponent().getClassName());

        SignatureActivity editor = Robolectric.buildActivity(SignatureActivity.class, next).setup().get();
        idle();
        // Child 1 of llPip is the tiled watermark view.
        TiledWatermarkView watermark = (TiledWatermarkView) ((ViewGroup) editor.findViewById(R.id.llPip)).getChildAt(1);
        assertTrue(watermark.hasWatermark());
        // The tiles are drawn when the screen is.
        watermark.draw(new Canvas(Bitmap.createBitmap(watermark.getWidth(), watermark.getHeight(), Bitmap.Config.ARGB_8888)));
        Bitmap tiles = watermark.getWatermarkBitmap();
        int signature = 0;
        // Samples every second pixel in each direction, a quarter of the bitmap, and counts strong
        // opaque blue: alpha and blue above 200 and red below 60, which rejects blended edges and
        // other colours.
        for (int y = 0; y < tiles.getHeight(); y += 2) {
            for (int x = 0; x < tiles.getWidth(); x += 2) {
                int c = tiles.getPixel(x, y);
                if (Color.alpha(c) > 200 && Color.blue(c) > 200 && Color.red(c) < 60) signature++;
            }
        }
        // More than 100 samples at this spacing stand for roughly 400 or more matching pixels.
        assertTrue("signature pixels " + signature, signature > 100);
    }

    @Test
    public void libraryOrCameraBackgroundGoesToCropWithThePhoto() throws Exception {
        // Library (111): the picked path goes to crop.
        CreatedActivity activity = pickSignature();
        // Library opens GalleryActivity, whose result carries the chosen paths under
        // "extra_result_selection_path".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLibrary).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), picker.getComponent().getClassName());
        // A mutable ArrayList is built because putStringArrayListExtra takes an ArrayList.
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList("/photos/a.jpg"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // Crop gets the first picked path as its "path" extra, and the list screen finishes.
        assertEquals("/photos/a.jpg", crop.getStringExtra("path"));
        assertTrue(activity.isFinishing());

        // Camera (2): the photo the camera wrote, turned upright, goes to crop in BitmapCache.largeBitmap.
        activity = pickSignature();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data, so the activity reads the photo from this app file;
        // the test writes the file before delivering RESULT_OK.
        File file = ImageUtils.getFileInAppDirectory("takePhoto.jpg", activity, "", "");
        // 40 wide by 20 high, saved as JPEG so it can carry an EXIF orientation tag.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Rotate-90 means the upright image is 20 wide and 40 high, which is what the asserts
        // expect in BitmapCache.largeBitmap.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(20, BitmapCache.largeBitmap.getWidth());
        assertEquals(40, BitmapCache.largeBitmap.getHeight());
    }
}
