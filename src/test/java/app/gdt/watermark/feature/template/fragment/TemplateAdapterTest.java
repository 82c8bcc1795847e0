package app.gdt.watermark.feature.template.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.WatermarkStyles;
import app.gdt.watermark.feature.main.MainActivity;
import app.gdt.watermark.model.style.WatermarkStyle;
import app.gdt.watermark.util.PreferenceHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gdt.addwatermark.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateAdapterTest {
    private Activity activity;
    private final List<Integer> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        PreferenceHelper.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        BillingClient.clearTestData();
        PreferenceHelper.instance = null;
    }

    private RecyclerView show() {
        ArrayList<WatermarkStyle> styles = WatermarkStyles.lifeStyleWatermarks(); // 0 premium, 1 free
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.setAdapter(new TemplateAdapter(styles, activity, (v, pos) -> clicked.add(pos)));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static View cell(RecyclerView list, int pos, int id) {
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    @Test
    public void premiumTemplatesAreMarkedUnlessUpgradedAndATapReportsItsPosition() {
        RecyclerView list = show();
        assertEquals(View.VISIBLE, cell(list, 0, R.id.layout_ads).getVisibility());
        assertEquals(View.GONE, cell(list, 1, R.id.layout_ads).getVisibility());

        cell(list, 1, R.id.imgTemplate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), clicked);
        assertEquals(View.VISIBLE, cell(list, 1, R.id.progress_bar).getVisibility());

        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP,
                Collections.singletonList(new Purchase("key_iap_life_time")));
        // Home stores the purchase.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, cell(show(), 0, R.id.layout_ads).getVisibility());
    }
}
