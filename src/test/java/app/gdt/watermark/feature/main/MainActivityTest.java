/*
 * Checks the home screen: with storage granted, each button starts its screen; a denied grant
 * starts nothing and a later grant resumes the tapped action; camera and picker results go on to
 * crop. openHome builds the activity. click taps a view by id, drains the main looper and pops the
 * next started intent. target turns that intent into a class name or an action so both kinds
 * compare as strings. Static state (the PreferenceHelper singleton, FileProvider's root cache and
 * BitmapCache.largeBitmap) is reset around each test so nothing carries over between tests.
 */
package app.gdt.watermark.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.create.CreateActivity;
import app.gdt.watermark.feature.createsignature.CreateSignatureActivity;
import app.gdt.watermark.feature.crop.CropActivity;
import app.gdt.watermark.feature.gallery.matise.ui.GalleryActivity;
import app.gdt.watermark.feature.iap.IAPActivity;
import app.gdt.watermark.feature.saved.SavedActivity;
import app.gdt.watermark.feature.template.TemplateActivity;
import app.gdt.watermark.util.PreferenceHelper;

import com.gdt.addwatermark.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The home buttons, the storage permission gate, and the photo results that lead to crop. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both storage permissions. openHome(true) grants them together; otherwise the gate finds them
     * missing, which the denied-case test relies on.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The action Robolectric records when an activity calls requestPermissions; the denied-case
     * test expects it as the next started intent instead of a screen.
     */
    private static final String ASK_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    @Before
    public void setUp() throws Exception {
        // A null instance makes the next getInstance build a fresh helper, so preferences such as
        // a stored purchase do not leak in.
        PreferenceHelper.instance = null;
        // FileProvider keeps the roots it read in an earlier test, whose storage folder is gone.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so access must be opened before the static map (read with a null
        // receiver) can be emptied.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        PreferenceHelper.instance = null;
        // The camera test leaves its rotated photo in this static; clearing it keeps later tests
        // from reading a stale bitmap.
        BitmapCache.largeBitmap = null;
    }

    private static MainActivity openHome(boolean storageGranted) {
        if (storageGranted) {
            // Granted before the activity is built, so the gate already sees both permissions on
            // the first tap.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during creation before any test taps a view.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static Intent click(MainActivity home, int id) {
        home.findViewById(id).performClick();
        // Lets the debounced click listeners take the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the oldest started intent not yet read, or returns null if none; since each click
        // consumes what its tap started, the next click sees only its own intent.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Explicit intents compare by class name, implicit ones (the camera capture, the
        // permission prompt) by action; for example, the camera button gives
        // MediaStore.ACTION_IMAGE_CAPTURE.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** Starts the screen the home screen asked for, as the system would, and checks it is up. */
    private static void opens(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), target(intent));
        // Building the screen with the exact intent home sent checks that it accepts those extras;
        // isFinishing being false means it did not close itself on launch.
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(opened.isFinishing());
    }

    @Test
    public void eachButtonOpensItsScreenOnceStorageIsGranted() {
        // GPUImage, which the editors build, needs a device that reports OpenGL ES 2.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        MainActivity home = openHome(true);

        opens(GalleryActivity.class, click(home, R.id.btnLibrary));
        // The camera app cannot be built here, so only the action and the output Uri are checked.
        // The Uri must end in takePhoto.jpg, the name the camera test writes to.
        Intent camera = click(home, R.id.btnCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("takePhoto.jpg", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        opens(TemplateActivity.class, click(home, R.id.btnTemplate));
        opens(CreateActivity.class, click(home, R.id.layout_cteate_watermark));
        opens(CreateSignatureActivity.class, click(home, R.id.layout_create_signature));
        opens(SavedActivity.class, click(home, R.id.layout_your_creation));
        opens(IAPActivity.class, click(home, R.id.layout_feedback));
    }

    @Test
    public void nothingOpensBeforeStorageIsGrantedAndTheGrantResumesTheAction() {
        // Parallel arrays: buttons[i] must lead to screens[i] once the grant arrives.
        int[] buttons = {R.id.btnLibrary, R.id.btnTemplate, R.id.layout_create_signature,
                R.id.layout_cteate_watermark, R.id.btnCamera};
        String[] screens = {GalleryActivity.class.getName(), TemplateActivity.class.getName(),
                CreateSignatureActivity.class.getName(), CreateActivity.class.getName(),
                MediaStore.ACTION_IMAGE_CAPTURE};
        // One result per requested permission, matching the two in STORAGE.
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        for (int i = 0; i < buttons.length; i++) {
            // A fresh launch for each button, as the system asks one set of permissions at a time.
            MainActivity home = openHome(false);
            // Only the system's permission prompt opens.
            assertEquals(ASK_PERMISSIONS, click(home, buttons[i]).getAction());
            ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
            // Denial first, and nothing may start. The grant then comes with the same request code
            // and must start the screen for the original tap, which shows the pending action was
            // kept across the prompt.
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
            assertNull(shadowOf(home).getNextStartedActivity());
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            assertEquals(screens[i], target(shadowOf(home).getNextStartedActivity()));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCameraPhotoReachesCropUpright() throws Exception {
        MainActivity home = openHome(true);
        Intent camera = click(home, R.id.btnCamera);
        // The camera app writes a sideways photo that says so in its EXIF orientation.
        File photo = new File(home.getFilesDir(), "takePhoto.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // 40 wide by 20 high; the ROTATE_90 tag written next says the picture should be turned
            // a quarter turn.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // Null data: home must read the photo from the file it named in EXTRA_OUTPUT, not from the
        // result.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);

        assertEquals(CropActivity.class.getName(), target(shadowOf(home).getNextStartedActivity()));
        // A quarter turn makes 40x20 into 20x40, so width 20 and height 40 show the EXIF tag was
        // applied before the bitmap was cached for crop.
        assertEquals(20, BitmapCache.largeBitmap.getWidth());
        assertEquals(40, BitmapCache.largeBitmap.getHeight());
    }

    @Test
    public void thePickedPhotoReachesCropWithItsPath() {
        MainActivity home = openHome(true);
        Intent picker = click(home, R.id.btnLibrary);
        // The picker's result key; the first path in the list is passed on as the crop screen's
        // "path" extra.
        Intent picked = new Intent().putStringArrayListExtra("extra_result_selection_path",
                new ArrayList<>(Collections.singletonList("/sdcard/DCIM/Camera/a.jpg")));

        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, picked);

        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), target(crop));
        assertEquals("/sdcard/DCIM/Camera/a.jpg", crop.getStringExtra("path"));
    }

    @Test
    public void thePickerCanAskForTheCameraInstead() {
        MainActivity home = openHome(true);
        Intent picker = click(home, R.id.btnLibrary);

        // A result with "request" set to 24 and no selection makes home start the camera capture
        // instead of crop.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("request", 24));

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(home).getNextStartedActivity().getAction());
    }
}
