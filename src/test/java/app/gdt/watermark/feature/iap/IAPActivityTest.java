/*
 * Opens the premium screen against BillingClient's test data and checks what it shows and whether
 * IapManager reports premium. setUp clears the PreferenceHelper singleton and the billing test
 * data, and tearDown clears the billing data again, so no purchase or price carries over between
 * tests. Each test seeds purchases or products before open builds the activity and idles the main
 * looper. Without a purchase the plan marks stay GONE; a lifetime purchase makes its mark VISIBLE,
 * and prices land in their text views by SKU.
 */
package app.gdt.watermark.feature.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.gdt.watermark.util.PreferenceHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.gdt.addwatermark.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IAPActivityTest {

    @Before
    public void setUp() {
        // Dropping the static instance makes the next getInstance build a fresh helper.
        PreferenceHelper.instance = null;
        BillingClient.clearTestData();
    }

    @After
    public void tearDown() {
        BillingClient.clearTestData();
    }

    private IAPActivity open() {
        IAPActivity activity = Robolectric.buildActivity(IAPActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private boolean premium() {
        // Asks the singleton with the application context, the same check the rest of the app
        // uses.
        return IapManager.getInstance().isPremium(RuntimeEnvironment.getApplication());
    }

    @Test
    public void byDefaultThePremiumScreenShowsUnpaid() {
        IAPActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.img_monthly_plan).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_annual_plan).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_life_time).getVisibility());
        // Clicking the lifetime plan with no products seeded does not make the user premium.
        activity.findViewById(R.id.layout_life_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(premium());
    }

    @Test
    public void aStandInPurchaseTurnsPremiumOn() {
        // Seeded before open, because the activity reads purchases while it starts.
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP,
                Collections.singletonList(new Purchase("key_iap_life_time")));
        IAPActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_life_time).getVisibility());
        assertTrue(premium());
    }

    @Test
    public void pricesArePickedBySkuNotByPosition() {
        // Each price is checked against its own view by SKU.
        BillingClient.setTestProducts(Arrays.asList(
                new SkuDetails("key_iap_monthly_plan", BillingClient.SkuType.SUBS, "$1"),
                new SkuDetails("key_iap_annual_plan", BillingClient.SkuType.SUBS, "$9")));
        IAPActivity activity = open();
        assertEquals("$1", ((TextView) activity.findViewById(R.id.txt_price_monthly)).getText().toString());
        assertEquals("$9", ((TextView) activity.findViewById(R.id.txt_price_annual)).getText().toString());
    }
}
