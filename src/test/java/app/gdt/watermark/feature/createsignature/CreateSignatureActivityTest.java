/*
 * Tests the signature pad: drawing and saving over a colour, transparent or gallery background,
 * the saved-file screen with its share intent, and pen settings kept between launches. stroke
 * sends a horizontal swipe across the middle of the pad; fabItem opens the floating menu and taps
 * an item by its label; save runs the save item and decodes the file whose path was handed to
 * SavedSignatureActivity. Storage permissions are granted before each test, and the main looper is
 * idled after each so that debounced clicks are on again.
 */
package app.gdt.watermark.feature.createsignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.gdt.watermark.feature.main.MainActivity;

import com.gdt.addwatermark.R;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateSignatureActivityTest {
    private Application app;

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that saving and gallery picks do not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A debounced (ButterKnife) click turns every click off until the main looper runs again. */
    @After
    public void reenableClicks() {
        // Running the queued re-enable here means the next test begins with clicks on.
        ShadowLooper.idleMainLooper();
    }

    private static void stroke(View pad) {
        // Swipe along the vertical middle: down at 0.2 of the width, ten moves 20 ms apart
        // stepping 0.06 (0.26 up to 0.8), and up at 0.8 at t + 240.
        long t = SystemClock.uptimeMillis();
        int w = pad.getWidth(), h = pad.getHeight();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, h / 2f, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.2f + 0.06f * i), h / 2f, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, w * 0.8f, h / 2f, 0));
    }

    /** Opens the FAB menu and taps the item with the given title. */
    private static void fabItem(CreateSignatureActivity activity, int title) {
        // Child 1 of the dial opens the menu, and child 0 holds the item buttons.
        ViewGroup dial = activity.findViewById(R.id.floating);
        dial.getChildAt(1).performClick();
        ViewGroup items = (ViewGroup) dial.getChildAt(0);
        String text = activity.getString(title);
        for (int i = 0; i < items.getChildCount(); i++) {
            Button b = (Button) items.getChildAt(i);
            // contentEquals compares the label's characters whatever kind of CharSequence the
            // button returns.
            if (text.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        // A missing label fails the test instead of being skipped.
        throw new AssertionError("no item " + text);
    }

    /** Saves through the FAB menu; the saved screen is started with the file's "path". */
    private static Bitmap save(CreateSignatureActivity activity) throws Exception {
        fabItem(activity, R.string.signature_save);
        // The saved-file screen must be the next activity started, and it names the file in its
        // "path" extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedSignatureActivity.class.getName(), next.getComponent().getClassName());
        File file = new File(next.getStringExtra("path"));
        // The file is written into the SignaturePad folder.
        assertEquals("SignaturePad", file.getParentFile().getName());
        // decodeStream: the host's decodeFile needs java.io opened to Robolectric in NATIVE mode.
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void drawnSignatureSavesWithColourOrTransparentBackground() throws Exception {
        // Started as home starts it.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.layout_create_signature).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        CreateSignatureActivity activity = Robolectric.buildActivity(CreateSignatureActivity.class, open).setup().get();

        // Red background from the picker, then a stroke, then save.
        activity.findViewById(R.id.layout_color).performClick();
        ShadowLooper.idleMainLooper();
        // The picker is found under the tag "".
        ColorPickerDialog picker = (ColorPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("");
        // Sets the colour as a swatch pick would, then confirms with the positive button.
        picker.onColorChanged(Color.RED);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        stroke(activity.signature);
        Bitmap red = save(activity);
        // The corner shows the red background; the centre lies on the stroke at half the height,
        // inside 0.2 to 0.8 of the width, and is black.
        assertEquals(Color.RED, red.getPixel(0, 0));
        assertEquals(Color.BLACK, red.getPixel(red.getWidth() / 2, red.getHeight() / 2));
        // Saving also broadcasts a media scan, the first broadcast sent in this test.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());

        // Transparent: the strokes stay, the rest keeps alpha 0.
        activity.findViewById(R.id.layout_transparent).performClick();
        stroke(activity.signature);
        Bitmap clear = save(activity);
        // Only the background loses its alpha; the stroke at the centre stays opaque black.
        assertEquals(0, Color.alpha(clear.getPixel(0, 0)));
        assertEquals(Color.BLACK, clear.getPixel(clear.getWidth() / 2, clear.getHeight() / 2));
    }

    /** Robolectric's own MediaStore shadow gives a blank 100x100 bitmap; this one decodes the picked file as a device does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMediaShadow {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Reads through the resolver, so the file uri that the test returns is decoded exactly
            // as given.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = DecodingMediaShadow.class)
    public void aGalleryBackgroundBecomesPartOfThePadAndTheSavedFile() throws Exception {
        CreateSignatureActivity activity = Robolectric.buildActivity(CreateSignatureActivity.class).setup().get();
        // The same size as the pad, filled green, so the saved corner should be green.
        Bitmap green = Bitmap.createBitmap(activity.signature.getWidth(), activity.signature.getHeight(), Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        File picked = new File(app.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.layout_gallery).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Answers the gallery chooser with the file's uri, which reaches the shadow above.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        stroke(activity.signature);
        Bitmap saved = save(activity);

        // The green picture becomes the background, and the stroke is drawn over it.
        assertEquals(Color.GREEN, saved.getPixel(0, 0));
        assertEquals(Color.BLACK, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void savedScreenShowsTheFileAndSharesIt() throws Exception {
        // As on a device, Pictures/ lies under the external storage root that FileProvider serves.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Signature_1.jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Three bytes are enough: in LEGACY graphics mode the shadow bitmap records the path
            // it was loaded from instead of decoding the content.
            out.write(new byte[]{1, 2, 3});
        }
        Intent open = new Intent(app, SavedSignatureActivity.class).putExtra("path", file.getPath());
        SavedSignatureActivity shown = Robolectric.buildActivity(SavedSignatureActivity.class, open).setup().get();
        Bitmap image = ((BitmapDrawable) shown.imgSignature.getDrawable()).getBitmap();
        // Proves the screen loaded the very file named in "path".
        assertEquals(file.getPath(), shadowOf(image).getCreatedFromPath());

        shown.findViewById(R.id.img_share).performClick();
        Intent share = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent grants read access to the content uri.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.gdt.addwatermark.provider", uri.getAuthority());
        // The uri path shows the file under the provider's "external" root.
        assertEquals("/external/Pictures/Signature_1.jpg", uri.getPath());
        // Clears the click debounce so that the back tap below is not ignored.
        ShadowLooper.idleMainLooper();
        shown.findViewById(R.id.img_back).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void penSettingsSurviveARestartAndDefaultSizeIsThreeSevenNine() {
        ActivityController<CreateSignatureActivity> first = Robolectric.buildActivity(CreateSignatureActivity.class).setup();
        first.get().seekbarMin.setProgress(5);
        first.get().seekbarMax.setProgress(12);
        first.get().seekbarVelocity.setProgress(4);
        // A full teardown after the changes; the next launch is a new activity and must read the
        // values back.
        first.pause().stop().destroy();

        // A visit that changes nothing keeps them too.
        Robolectric.buildActivity(CreateSignatureActivity.class).setup().pause().stop().destroy();
        CreateSignatureActivity again = Robolectric.buildActivity(CreateSignatureActivity.class).setup().get();
        assertEquals(5, again.seekbarMin.getProgress());
        assertEquals(12, again.seekbarMax.getProgress());
        assertEquals(4, again.seekbarVelocity.getProgress());
        // The label beside the max seekbar shows its value.
        assertEquals("12", again.txtValueMax.getText().toString());

        // The default item resets min, max and velocity to 3, 7 and 9.
        fabItem(again, R.string.signature_pen_size_default);
        assertEquals(3, again.seekbarMin.getProgress());
        assertEquals(7, again.seekbarMax.getProgress());
        assertEquals(9, again.seekbarVelocity.getProgress());
    }
}
