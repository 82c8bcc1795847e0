/*
 * Shows saved watermark images grouped by day. onCreate starts SavedFileLoader, and its callback
 * onFilesLoaded sorts the files newest first, splits them into per-date groups and hands them to
 * SavedAdapter. Taps on an image come back through onFileSelected and open the share screen with
 * the file path. Both the system back press and the back button finish with RESULT_OK.
 */
package app.gdt.watermark.feature.saved;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.feature.saved.re_parent.SavedAdapter;
import app.gdt.watermark.feature.share.ShareActivity;
import app.gdt.watermark.model.NamedStamp;

import butterknife.ButterKnife;

import com.gdt.addwatermark.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SavedActivity extends AppCompatActivity implements SavedListener {

  RecyclerView recyclerViewGallery;
  TextView imgBack;

  private SavedFileLoader fileLoader;

  private SavedAdapter adapter;
  private Animation clickAnimation;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView, and ButterKnife.bind needs the
    // inflated layout, so this order is required.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.activity_saved);
    ButterKnife.bind(this);

    fileLoader = new SavedFileLoader();
    setupRecycler();
    setupStatusBar();

    // The listener is set before loadFiles so the background result has a receiver, and the
    // recycler's layout manager is already in place before the adapter arrives.
    fileLoader.setListener(this);
    fileLoader.loadFiles();

    loadClickAnimation();
  }

  private void setupRecycler() {
    recyclerViewGallery.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
  }

  private void loadClickAnimation() {
    clickAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_click);
  }

  private void setupStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_application));
    }
  }

  @Override
  public void onFilesLoaded(ArrayList<NamedStamp> files) {
    // Sorting in place newest first puts all stamps of one day next to each other, so a new group
    // starts whenever the formatted day changes. For example, three stamps from two days give one
    // group of two and then one group of one. An empty list gives no groups and an empty adapter.
    Collections.sort(files, new NewestFirstComparator());
    List<SavedDateGroup> groups = new ArrayList<>();
    String currentDate = "";

    for (int i = 0; i < files.size(); i++) {
      NamedStamp watermarked = files.get(i);
      SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
      String strDate = formatter.format(watermarked.getDate());
      if (!currentDate.equals(strDate)) {
        SavedDateGroup group = new SavedDateGroup();
        group.photos = new ArrayList<>();
        group.date = strDate;

        groups.add(group);
        currentDate = strDate;
      }

      // The last group always carries the current day at this point, so each stamp lands in the
      // group just opened or the one being continued.
      if (strDate.equals(groups.get(groups.size() - 1).date)) {
        groups.get(groups.size() - 1).photos.add(watermarked);
      }
    }

    adapter = new SavedAdapter(groups);
    adapter.setClickListener(this);
    recyclerViewGallery.setAdapter(adapter);
  }

  @Override
  public void onFileSelected(String path) {
    Intent it = new Intent(SavedActivity.this, ShareActivity.class);
    // Passes the selected file path, plus a fixed marker string, to the share screen under these
    // keys.
    it.putExtra("EXTRA_SAVED", path);
    it.putExtra("KEY_RATE_SAVED_TO_SHARE", "VALUE_RATE_SAVED_TO_SHARE");

    startActivity(it);
  }

  @Override
  public void onBackPressed() {
    setResult(RESULT_OK);
    finish();
  }

  /**
   * Reached through the binding's debounced listener on img_back; it animates the button and then
   * finishes the same way as onBackPressed.
   */
  public void onViewClicked(View view) {
    if (view.getId() == R.id.img_back) {
      imgBack.startAnimation(clickAnimation);

      setResult(RESULT_OK);
      finish();
    }
  }
}
