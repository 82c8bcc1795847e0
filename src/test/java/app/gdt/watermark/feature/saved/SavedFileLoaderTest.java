package app.gdt.watermark.feature.saved;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.feature.saved.re_parent.SavedAdapter;
import app.gdt.watermark.model.NamedStamp;

import com.gdt.addwatermark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SavedFileLoaderTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private File saved(String name, long time) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Watermark");
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(time);
        return file;
    }

    @Test
    public void loadedFilesSortNewestFirstWithEachDayTogether() throws Exception {
        long now = System.currentTimeMillis();
        File older = saved("a.jpg", now - 2 * DAY);
        File newest = saved("b.jpg", now);
        File middle = saved("c.jpg", now - 2 * DAY + 1000);
        List<NamedStamp> loaded = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SavedFileLoader loader = new SavedFileLoader();
        loader.setListener(new SavedListener() {
            @Override
            public void onFilesLoaded(ArrayList<NamedStamp> files) {
                loaded.addAll(files);
            }

            @Override
            public void onFileSelected(String filePath) {
            }
        });
        loader.loadFiles();
        shadowOf(Looper.getMainLooper()).idle();

        Collections.sort(loaded, new NewestFirstComparator());
        List<String> paths = new ArrayList<>();
        for (NamedStamp stamp : loaded) {
            paths.add(stamp.getName());
        }
        assertEquals(Arrays.asList(newest.getPath(), middle.getPath(), older.getPath()), paths);
    }

    @Test
    public void aGroupRowShowsItsDateAndCountAndATapGivesThePath() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SavedDateGroup group = new SavedDateGroup();
        group.date = "05-03-2021";
        group.photos = Arrays.asList(new NamedStamp("/x/1.jpg", null), new NamedStamp("/x/2.jpg", null));
        List<String> picked = new ArrayList<>();
        SavedAdapter adapter = new SavedAdapter(Collections.singletonList(group));
        adapter.setClickListener(new SavedListener() {
            @Override
            public void onFilesLoaded(ArrayList<NamedStamp> files) {
            }

            @Override
            public void onFileSelected(String filePath) {
                picked.add(filePath);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        View row = list.getChildAt(0);
        assertEquals("05-03-2021", ((TextView) row.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.txt_count)).getText().toString());
        RecyclerView grid = row.findViewById(R.id.reImv);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();
        assertEquals(Collections.singletonList("/x/2.jpg"), picked);
    }
}
