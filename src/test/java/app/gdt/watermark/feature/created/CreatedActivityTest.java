package app.gdt.watermark.feature.created;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.template.TemplateActivity;

import com.gdt.addwatermark.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreatedActivityTest {

    @Test
    public void aPickedSignatureBecomesTheWatermarkBeforeTheBackgroundIsChosen() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/SignaturePad");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "SGN1.png"))) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapCache.smallBitmap = null;
        CreatedActivity activity = Robolectric.buildActivity(CreatedActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.reCreated);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(1).findViewById(R.id.imv).performClick();
        assertEquals(30, BitmapCache.smallBitmap.getWidth());

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnTemplate).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
