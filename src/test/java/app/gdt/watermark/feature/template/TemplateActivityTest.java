package app.gdt.watermark.feature.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.crop.CropActivity;
import app.gdt.watermark.feature.iap.IAPActivity;
import app.gdt.watermark.util.PreferenceHelper;

import com.gdt.addwatermark.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateActivityTest {
    private TemplateActivity activity;

    @Before
    public void setUp() {
        PreferenceHelper.instance = null;
        activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
    }

    private Intent pick(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.reTemplate);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgTemplate).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aFreeTemplateReachesCropWithItsBitmap() {
        Intent crop = pick(1); // life style list: 0 is premium, 1 (style3) is free
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertFalse(crop.hasExtra("path"));
        int expected = BitmapFactory.decodeResource(activity.getResources(), R.drawable.style3).getPixel(0, 0);
        assertEquals(expected, BitmapCache.largeBitmap.getPixel(0, 0));
    }

    @Test
    public void aPremiumTemplateAsksForThePurchaseUntilBought() {
        assertEquals(IAPActivity.class.getName(), pick(0).getComponent().getClassName());

        PreferenceHelper.getInstance(activity).putBoolean2("EXTRA_IAP_LIFE_TIME", true);
        assertEquals(CropActivity.class.getName(), pick(0).getComponent().getClassName());
    }
}
