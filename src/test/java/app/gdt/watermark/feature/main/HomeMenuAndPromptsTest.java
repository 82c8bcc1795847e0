/*
 * Drives the home screen through its drawer menu, its rate and share prompts and its
 * cross-promotion slot. openHome builds MainActivity and idles the main looper, settle steps the
 * drawer's slide by hand, and returnFromSaved opens the saved screen and feeds a RESULT_OK back,
 * which home counts as one result. PreferenceHelper's static instance is reset before and after
 * each test, and billing test data after, so that the rate choice and a seeded purchase do not
 * reach the next test. Dialogs are inspected through Robolectric's ShadowDialog and
 * ShadowAlertDialog lists.
 */
package app.gdt.watermark.feature.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.gdt.watermark.AppConfig;
import app.gdt.watermark.feature.cross.CrossAppItem;
import app.gdt.watermark.feature.saved.SavedActivity;
import app.gdt.watermark.util.CrossPromoUtils;
import app.gdt.watermark.util.PreferenceHelper;
import app.gdt.watermark.util.UtilAdsCrossNative;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gdt.addwatermark.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The drawer menu, the rate and share prompts, and the cross-promotion slot. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuAndPromptsTest {
    /**
     * Prefix of the store page address the app opens, completed by a package name.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Before
    public void setUp() {
        PreferenceHelper.instance = null;
    }

    @After
    public void tearDown() {
        PreferenceHelper.instance = null;
        BillingClient.clearTestData();
    }

    private static MainActivity openHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as frames would step it. */
    private static void settle(DrawerLayout drawer) {
        // Thirty 20 ms steps give 600 ms of looper time; computeScroll moves the drawer on at each
        // step, as a drawn frame would.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDrawerMenuActionsOpenTheirTargetsAndCloseTheDrawer() {
        MainActivity home = openHome();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // Six actions in order; started[i] below holds what action i launched, with share and back
        // launching nothing.
        int[] items = {R.id.btn_share, R.id.btn_update, R.id.btn_saved, R.id.btn_policy, R.id.btn_our_app,
                R.id.img_back};
        Intent[] started = new Intent[items.length];

        for (int i = 0; i < items.length; i++) {
            // Every action closes the drawer, so it is reopened and checked open before each
            // click.
            home.findViewById(R.id.btnMenu).performClick();
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            home.findViewById(items[i]).performClick();
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            started[i] = shadowOf(home).getNextStartedActivity();
        }

        assertNull(started[0]);
        // Share shows a dialog with a share row rather than starting an activity.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ln_save_share_whatsapp));
        assertEquals(Intent.ACTION_VIEW, started[1].getAction());
        assertEquals(STORE + "com.gdt.addwatermark", started[1].getDataString());
        assertEquals(SavedActivity.class.getName(), started[2].getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started[3].getAction());
        assertTrue(started[3].getDataString().startsWith("https://"));
        // The contact action wraps a send intent in a chooser; the recipients and subject are read
        // from the inner intent.
        assertEquals(Intent.ACTION_CHOOSER, started[4].getAction());
        Intent mail = started[4].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(AppConfig.contactEmails, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(home.getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(started[5]);
    }

    /** Opens "Your creation" and comes back from it, which counts as one result. */
    private static void returnFromSaved(MainActivity home) {
        home.findViewById(R.id.layout_your_creation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Feeding back the intent that was started lets the result reach home's result handling
        // with the request code it used.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int dialogsShown() {
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void everySecondResultPromptsToRateUntilRatedGoodThenToShare() {
        // The first result is a return from the share screen, which reopens home with this extra.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("KEY_RATE_SHARE_TO_MAIN", "VALUE_RATE_SHARE_TO_MAIN")).setup();
        // Pausing and resuming lets home see the share-return extra; this first result shows no
        // dialog.
        controller.pause().resume();
        MainActivity home = controller.get();
        PreferenceHelper prefs = PreferenceHelper.getInstance(home);
        assertEquals(0, dialogsShown());

        // Trace: result 2 shows rate; "Okay" closes it without setting RATE_GOOD_EXCELLENT. Result
        // 3 shows nothing; result 4 shows rate again, and "Good" sets the flag and opens the
        // store. Result 5 shows nothing; result 6 shows the share dialog.
        returnFromSaved(home);
        AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        shadowOf(rate).clickOnItem(2); // "Okay"
        assertFalse(rate.isShowing());
        assertFalse(prefs.getBoolean("RATE_GOOD_EXCELLENT", false));
        assertNull(shadowOf(home).getNextStartedActivity());

        returnFromSaved(home);
        // Still one dialog: the third result is the odd one, so no prompt follows it.
        assertEquals(1, dialogsShown());
        returnFromSaved(home);
        rate = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, dialogsShown());
        shadowOf(rate).clickOnItem(3); // "Good"
        assertTrue(prefs.getBoolean("RATE_GOOD_EXCELLENT", false));
        assertEquals(STORE + "com.gdt.addwatermark", shadowOf(home).getNextStartedActivity().getDataString());

        returnFromSaved(home);
        // Once rated good, the fifth result shows nothing new, and the sixth result's dialog is
        // the share dialog, not rate.
        assertEquals(2, dialogsShown());
        returnFromSaved(home);
        assertEquals(3, dialogsShown());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ln_save_share_facebook));
    }

    @Test
    public void eachCrossPromotionViewOpensTheAppItShowsFromItsScreen() {
        MainActivity home = openHome();
        ViewGroup slot = home.findViewById(R.id.layout_ad_cross);
        assertEquals(View.VISIBLE, slot.getVisibility());
        String name = ((TextView) slot.findViewById(R.id.txt_name)).getText().toString();
        ArrayList<CrossAppItem> apps = CrossPromoUtils.getCrossPromoApps();
        // Finds the app whose title the slot shows; get() throws if none matches, which fails the
        // test.
        CrossAppItem shown = apps.stream().filter(app -> app.getTitle().equals(name)).findFirst().get();
        apps.remove(shown);
        // Another screen then shows another app.
        UtilAdsCrossNative.getInstance().getNativeView(openHome(), apps);

        slot.findViewById(R.id.btn_install).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORE + shown.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        // The ad-choice icon opens the address from the ad_choice_url string.
        slot.findViewById(R.id.img_adchoice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.ad_choice_url), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void theCrossPromotionSlotIsGoneForAUserWhoHasBought() {
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP,
                Collections.singletonList(new Purchase("key_iap_life_time")));
        // The first launch syncs the purchase; the next one reads it.
        openHome();

        // After the first launch has synced the purchase, this launch reads it and hides the slot.
        MainActivity home = openHome();

        assertEquals(View.GONE, home.findViewById(R.id.layout_ad_cross).getVisibility());
    }
}
