/*
 * Drives the saved-images list from the home screen. Two empty files dated two days apart in
 * DCIM/Watermark must show as two date groups, newest first. Tapping the first image opens share
 * with that file's path.
 */
package app.gdt.watermark.feature.saved;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.feature.main.MainActivity;
import app.gdt.watermark.feature.share.ShareActivity;

import com.gdt.addwatermark.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SavedActivityTest {

    /**
     * Creates an empty file in the folder the list reads and backdates its modified time, which
     * the list groups by day.
     */
    private File saved(String name, long time) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Watermark");
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(time);
        return file;
    }

    @Test
    public void fromHomeTwoDaysShowTwoGroupsAndATapOpensShareWithThatFile() throws Exception {
        long now = System.currentTimeMillis();
        // Forty-eight hours earlier always lands on a different dd-MM-yyyy day, so the two files
        // always form two groups.
        long before = now - 2L * 24 * 60 * 60 * 1000;
        File today = saved("Image_1.JPEG", now);
        saved("Image_0.JPEG", before);
        // Runs AsyncTask work inline on the calling thread, so the folder scan finishes before the
        // list is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Home's "your creation" opens the list.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.layout_your_creation).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SavedActivity.class.getName(), open.getComponent().getClassName());
        SavedActivity activity = Robolectric.buildActivity(SavedActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recycle_gallery);
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
        // One row per day, with row 0 showing today's date, so groups are ordered newest first.
        assertEquals(2, list.getChildCount());
        assertEquals(day.format(new Date(now)), ((TextView) list.getChildAt(0).findViewById(R.id.tvDate)).getText().toString());
        assertEquals(day.format(new Date(before)), ((TextView) list.getChildAt(1).findViewById(R.id.tvDate)).getText().toString());

        // Each day row holds its own image grid; today's grid holds only Image_1.JPEG, so its
        // first cell must lead to that file.
        RecyclerView grid = list.getChildAt(0).findViewById(R.id.reImv);
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(today.getPath(), next.getStringExtra("EXTRA_SAVED"));
    }
}
