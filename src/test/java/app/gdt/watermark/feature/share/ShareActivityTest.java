/*
 * Tests the screen shown after a save: setting the picture as wallpaper, the congrats screen and
 * its way home, failure handling, the gift badge and the intent each share button builds. setUp
 * writes a real 40x30 JPEG into DCIM/Watermark and opens ShareActivity on it with AsyncTask
 * running inline. click taps a view and returns the next started intent. WallpaperShadow records
 * the bitmap handed to the system; FailingWallpaperShadow is swapped in for single tests so
 * setBitmap throws. tearDown clears billing test purchases and the preference singleton, so a
 * purchase in one test does not hide the gift in another.
 */
package app.gdt.watermark.feature.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.gdt.watermark.feature.congrat.CongratActivity;
import app.gdt.watermark.feature.main.MainActivity;
import app.gdt.watermark.util.PreferenceHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import com.gdt.addwatermark.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareActivityTest.WallpaperShadow.class)
public class ShareActivityTest {
    /** Robolectric 4.18.1's own WallpaperManager shadow needs an SDK 36 class, so SDK 35 gets this one. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Static because Robolectric creates shadow instances itself; tests read the last bitmap
         * here, and setUp resets it to null.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            wallpaper = bitmap;
            return 1;
        }
    }

    /** A wallpaper service that cannot take the picture. */
    @Implements(WallpaperManager.class)
    public static class FailingWallpaperShadow {
        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            throw new IOException("wallpaper service failed");
        }
    }

    private ShareActivity activity;

    @Before
    public void setUp() throws Exception {
        WallpaperShadow.wallpaper = null;
        // FileProvider keeps the roots it read in an earlier test, whose storage folder is gone.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The same folder the editor's save writes to, so share sees a file laid out as after a
        // real save.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Watermark");
        dir.mkdirs();
        File file = new File(dir, "Image_1.JPEG");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("EXTRA_SAVED", file.getPath())
                .putExtra("requestShareFrom", 33);
        activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        BillingClient.clearTestData();
        PreferenceHelper.instance = null;
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap started nothing, as after a failed wallpaper set.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void setWallpaperSetsItAndCongratsSayItIsSet() {
        Intent congrat = click(R.id.layout_set_wallpaper);
        // A bitmap arrived at the shadow, so the activity called setBitmap before starting
        // congrats.
        assertNotNull(WallpaperShadow.wallpaper);
        assertEquals(CongratActivity.class.getName(), congrat.getComponent().getClassName());

        CongratActivity screen = Robolectric.buildActivity(CongratActivity.class, congrat).setup().get();
        assertEquals("Set wallpaper successfully", ((TextView) screen.findViewById(R.id.txt_status)).getText().toString());
        screen.findViewById(R.id.layout_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masking tests only this flag whatever else is set; it makes an existing home instance
        // come back with the screens above it cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void setWallpaperFromThePreviewCongratsSayItIsSet() {
        click(R.id.layout_preview);
        // Preview opens a dialog whose wallpaper button must reach the same success path as the
        // main button.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_wallpaper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(WallpaperShadow.wallpaper);
        Intent congrat = shadowOf(activity).getNextStartedActivity();
        CongratActivity screen = Robolectric.buildActivity(CongratActivity.class, congrat).setup().get();
        assertEquals("Set wallpaper successfully", ((TextView) screen.findViewById(R.id.txt_status)).getText().toString());
    }

    @Test
    @Config(shadows = FailingWallpaperShadow.class)
    public void aFailedWallpaperSetClosesTheProgressSaysSoAndBackWorks() {
        // No congrats screen starts, the progress dialog is dismissed rather than left up, and a
        // toast reports the failure.
        assertNull(click(R.id.layout_set_wallpaper));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Could not set the wallpaper", ShadowToast.getTextOfLatestToast());
        // Back still leads home after the failure, so the error leaves the screen usable.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = FailingWallpaperShadow.class)
    public void aFailedWallpaperSetFromThePreviewClosesTheProgressAndSaysSo() {
        click(R.id.layout_preview);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_wallpaper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Could not set the wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGiftShowsUntilAPurchaseIsMade() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_gift).getVisibility());
        // The billing client now reports a lifetime purchase; per the next comment, home is what
        // stores it, not this screen.
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP,
                Collections.singletonList(new Purchase("key_iap_life_time")));
        // Home stores the purchase.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A new ShareActivity on the same intent reads the stored purchase when created; the first
        // instance is not rechecked.
        ShareActivity bought = Robolectric.buildActivity(ShareActivity.class, activity.getIntent()).setup().get();
        assertEquals(View.GONE, bought.findViewById(R.id.img_gift).getVisibility());
    }

    @Test
    public void eachShareTargetBuildsItsIntent() {
        // These targets go through a chooser, so the real share intent is unwrapped from
        // EXTRA_INTENT.
        Intent facebook = click(R.id.layout_facebook).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", facebook.getType());
        assertNotNull(facebook.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent instagram = click(R.id.layout_instagram).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", instagram.getPackage());

        Intent others = click(R.id.layout_others);
        assertEquals(Intent.ACTION_SEND, others.getAction());
        assertNotNull(others.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent messenger = click(R.id.layout_messenger);
        assertEquals(Intent.ACTION_VIEW, messenger.getAction());
        // Messenger opens a VIEW intent whose data names its package, not a share.
        assertEquals(true, messenger.getDataString().contains("com.facebook.orca"));

        // With WhatsApp missing, only a toast appears. Once the package manager shadow lists
        // com.whatsapp, the same tap builds a share aimed at that package.
        click(R.id.layout_whatsapp);
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        Intent shared = click(R.id.layout_whatsapp).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", shared.getPackage());
    }
}
