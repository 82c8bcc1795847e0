/*
 * Drives the template screen under Robolectric the way a user reaches it: setUp builds home with
 * storage permissions and a GL ES configuration, clicks its Template button and builds
 * TemplateActivity from the intent home started. The tests tap cells through cell and pick, which
 * idle the main looper so the RecyclerView has bound its holders, and then read the activity the
 * tap started. They check three things: a free template reaches crop through
 * BitmapCache.largeBitmap rather than a path extra, a premium cell leads to the purchase screen
 * until a purchase is stored, and only one cell keeps a background highlight.
 */
package app.gdt.watermark.feature.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.crop.CropActivity;
import app.gdt.watermark.feature.crop.ucrop.UCropView;
import app.gdt.watermark.feature.iap.IAPActivity;
import app.gdt.watermark.feature.main.MainActivity;
import app.gdt.watermark.util.PreferenceHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gdt.addwatermark.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateActivityTest {
    /**
     * The screen under test; the purchase test replaces it with a fresh build from the same
     * intent.
     */
    private TemplateActivity activity;

    @Before
    public void setUp() {
        // PreferenceHelper keeps a static instance, so clearing it makes this test read
        // preferences anew rather than through an instance left by an earlier test.
        PreferenceHelper.instance = null;
        // Opened as home opens it: the Template button, with storage granted.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        // The activity service now reports this configuration, so any check of the required GL ES
        // version made while building home reads the value set just above.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work home posted during setup before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btnTemplate).performClick();
        // getNextStartedActivity removes the recorded intent; it is checked to target
        // TemplateActivity and then used as is, so any extras home added reach the screen.
        Intent template = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), template.getComponent().getClassName());
        activity = Robolectric.buildActivity(TemplateActivity.class, template).setup().get();
    }

    @After
    public void tearDown() {
        // Test purchases otherwise stay in BillingClient; clearing them keeps one test's purchase
        // from unlocking premium cells in the next.
        BillingClient.clearTestData();
    }

    /**
     * Idles before the lookup because findViewHolderForAdapterPosition returns null for a position
     * with no bound holder, and the chained itemView call would then throw.
     */
    private View cell(int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.reTemplate);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Clicks a cell's template image and returns the activity that click started, or null if it
     * started none.
     */
    private Intent pick(int position) {
        cell(position, R.id.imgTemplate).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aFreeTemplateReachesCropWithItsBitmap() {
        Intent crop = pick(1); // life style list: 0 is premium, 1 (style3) is free
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // No path extra: the image travels through BitmapCache, so the cached bitmap's top-left
        // pixel is compared with the same pixel of the decoded style3 drawable.
        assertFalse(crop.hasExtra("path"));
        int expected = BitmapFactory.decodeResource(activity.getResources(), R.drawable.style3).getPixel(0, 0);
        assertEquals(expected, BitmapCache.largeBitmap.getPixel(0, 0));
        // Crop opens on that template.
        CropActivity cropScreen = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        // Crop is built from that same intent, and its crop image view must show the same pixel.
        ImageView image = ((UCropView) cropScreen.findViewById(R.id.ucropView)).getCropImageView();
        assertEquals(expected, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void aPremiumTemplateIsMarkedAndAsksForThePurchaseUntilBought() {
        // layout_ads is the premium mark: shown on cell 0 and gone on the free cell 1.
        assertEquals(View.VISIBLE, cell(0, R.id.layout_ads).getVisibility());
        assertEquals(View.GONE, cell(1, R.id.layout_ads).getVisibility());
        assertEquals(IAPActivity.class.getName(), pick(0).getComponent().getClassName());

        // Queues a lifetime in-app purchase; building MainActivity below is what picks it up and
        // stores it.
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP,
                Collections.singletonList(new Purchase("key_iap_life_time")));
        // Home stores the purchase; the templates opened again carry no mark.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Rebuilding from the old screen's intent rebinds every cell under the stored purchase.
        activity = Robolectric.buildActivity(TemplateActivity.class, activity.getIntent()).setup().get();
        assertEquals(View.GONE, cell(0, R.id.layout_ads).getVisibility());
        assertEquals(CropActivity.class.getName(), pick(0).getComponent().getClassName());
    }

    @Test
    public void onlyTheLastTappedTemplateStaysHighlighted() {
        RecyclerView list = activity.findViewById(R.id.reTemplate);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildCount counts only children currently laid out, so this taps the last visible
        // cell and then cell 0.
        pick(list.getChildCount() - 1);
        pick(0);
        shadowOf(Looper.getMainLooper()).idle();
        int highlighted = 0;
        // Any non-null background counts as a highlight; after two taps exactly one child may keep
        // one.
        for (int i = 0; i < list.getChildCount(); i++) {
            highlighted += list.getChildAt(i).getBackground() == null ? 0 : 1;
        }
        assertEquals(1, highlighted);
    }
}
