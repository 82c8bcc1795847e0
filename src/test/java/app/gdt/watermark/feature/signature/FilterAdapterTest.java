/*
 * Checks the filter strip's premium gate. Position 0 shows the premium badge and opens the
 * purchase screen. Position 1 is free, passes its path to the listener and shows its mask. Once
 * the lifetime purchase flag is stored, position 2 applies with no purchase screen. The list lives
 * in a plain FragmentActivity sized 800x200 so all three rows are laid out.
 */
package app.gdt.watermark.feature.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.feature.iap.IAPActivity;
import app.gdt.watermark.util.PreferenceHelper;

import com.gdt.addwatermark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {

    @Test
    public void everySecondFilterOpensThePurchaseScreenUntilBought() {
        PreferenceHelper.instance = null;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // A fixed 800x200 gives the horizontal list room to bind every row;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        activity.setContentView(list, new FrameLayout.LayoutParams(800, 200));
        FilterAdapter adapter = new FilterAdapter(Arrays.asList("effect/a.png", "effect/b.png", "effect/c.png"));
        List<String> applied = new ArrayList<>();
        // Records each path the adapter applies, in order; the gated tap at position 0 must add
        // nothing.
        adapter.setListener(applied::add);
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, badge(list, 0));
        assertEquals(View.GONE, badge(list, 1));
        click(list, 0);
        assertEquals(IAPActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(list, 1);
        assertEquals(Arrays.asList("effect/b.png"), applied);
        // The mask marks the filter just applied.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mask).getVisibility());

        // Stored through the singleton the adapter reads, under the key it checks. The singleton
        // is cleared at the end so the flag does not reach other tests.
        PreferenceHelper.getInstance(activity).putBoolean2("EXTRA_IAP_LIFE_TIME", true);
        click(list, 2);
        assertEquals(Arrays.asList("effect/b.png", "effect/c.png"), applied);
        Intent none = shadowOf(activity).getNextStartedActivity();
        // No intent after the paid tap shows the gate let it through.
        assertNull(none);
        PreferenceHelper.instance = null;
    }

    private static int badge(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_premium).getVisibility();
    }

    private static void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imvFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
