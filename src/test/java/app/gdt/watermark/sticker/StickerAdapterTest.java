/*
 * Checks StickerAdapter's premium lock by binding single holders directly, with no RecyclerView.
 * bind builds a fresh adapter over two asset items of one folder, records every reported position
 * in picked, creates a holder on a FrameLayout parent and binds one position. A locked item shows
 * its badge and starts IAPActivity on the test activity instead of reporting its position, while a
 * free item reports it. picked is shared by all binds in the test, so each assertion reads the
 * whole click history in order.
 */
package app.gdt.watermark.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import app.gdt.watermark.feature.iap.IAPActivity;
import app.gdt.watermark.util.PreferenceHelper;
import app.gdt.watermark.view.pair.StringPair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerAdapterTest {
    /**
     * One plain activity is the context for every holder, and the activities the holders start are
     * recorded on it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> picked = new ArrayList<>();

    // PreferenceHelper keeps one static instance; each test starts and ends with a fresh one.
    @Before
    @After
    public void resetPreferences() {
        PreferenceHelper.instance = null;
    }

    /**
     * The list given to the constructor is replaced by updateItems, whose folder argument decides
     * which items are premium.
     */
    private StickerAdapter.StickerViewHolder bind(String folder, int position) {
        StickerAdapter adapter = new StickerAdapter(new ArrayList<>());
        adapter.setOnPositionClickListener(picked::add);
        adapter.updateItems(Arrays.asList(new StringPair("stickers/" + folder + "/a.png", "a.png"),
                new StringPair("stickers/" + folder + "/b.png", "b.png")), folder);
        StickerAdapter.StickerViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void premiumFoldersLockEverySecondItemUntilBought() {
        // "Abstract" is a premium folder: position 0 is locked, position 1 is free.
        StickerAdapter.StickerViewHolder locked = bind("Abstract", 0);
        assertEquals(View.VISIBLE, locked.premiumBadge.getVisibility());
        locked.stickerImage.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IAPActivity.class.getName(), started.getComponent().getClassName());
        // The locked click went to the purchase screen and never reached the position listener.
        assertEquals(0, picked.size());

        StickerAdapter.StickerViewHolder free = bind("Abstract", 1);
        assertEquals(View.GONE, free.premiumBadge.getVisibility());
        free.stickerImage.performClick();
        // Position 1 in the same folder is free, so its click adds 1.
        assertEquals(Arrays.asList(1), picked);

        // Folders not named in BackgroundNames are free.
        StickerAdapter.StickerViewHolder plain = bind("Nature", 0);
        assertEquals(View.GONE, plain.premiumBadge.getVisibility());
        plain.stickerImage.performClick();
        // Position 0 of a free folder adds 0 after the earlier 1.
        assertEquals(Arrays.asList(1, 0), picked);

        // After a purchase the locked item picks like any other.
        PreferenceHelper.getInstance(activity).putBoolean2("EXTRA_IAP_LIFE_TIME", true);
        StickerAdapter.StickerViewHolder bought = bind("Abstract", 0);
        assertEquals(View.GONE, bought.premiumBadge.getVisibility());
        bought.stickerImage.performClick();
        // Null means this click started nothing: the purchase intent from the first click was
        // already taken at the earlier check.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList(1, 0, 0), picked);
    }
}
