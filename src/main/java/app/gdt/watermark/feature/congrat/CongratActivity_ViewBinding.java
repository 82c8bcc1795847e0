/*
 * Links CongratActivity to its layout by looking up each view by id in source and storing it in
 * the matching target field. It also routes clicks on the back image and the home layout to
 * target.onViewClicked. It fails if any of these views is missing from source.
 */
package app.gdt.watermark.feature.congrat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gdt.addwatermark.R;

public class CongratActivity_ViewBinding implements Unbinder {
  public CongratActivity_ViewBinding(final CongratActivity target, View source) {
    target.imgBackgroundFinish = Utils.findRequiredViewAsType(source, R.id.img_background_finish, "field 'imgBackgroundFinish'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");

    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    // The debouncing listener drops a click that follows too closely on another, so a quick double
    // tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.txtStatus = Utils.findRequiredViewAsType(source, R.id.txt_status, "field 'txtStatus'", TextView.class);
    target.imgDone = Utils.findRequiredViewAsType(source, R.id.img_done, "field 'imgDone'", ImageView.class);
    // The home layout gets a click handler only; no field keeps it, and onViewClicked must tell it
    // apart from the back image by the view it receives.
    view = Utils.findRequiredView(source, R.id.layout_home, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });

  }

  @Override
  public void unbind() {
  }
}
