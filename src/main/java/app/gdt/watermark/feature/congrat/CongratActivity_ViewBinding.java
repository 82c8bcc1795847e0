package app.gdt.watermark.feature.congrat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.gdt.addwatermark.R;

public class CongratActivity_ViewBinding implements Unbinder {
  /**
   * Looks up each view and wires both click handlers to onViewClicked; imgBack and layout_home
   * share that one method.
   */
  public CongratActivity_ViewBinding(final CongratActivity target, View source) {
    target.imgBackgroundFinish = c_2.b(source, R.id.img_background_finish, "field 'imgBackgroundFinish'", ImageView.class);
    View view;
    view = c_2.a(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");

    // Reuses the view already found for img_back, so one lookup serves both the field and the
    // click listener.
    target.imgBack = c_2.a(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.onViewClicked(v);
      }
    });
    target.txtStatus = c_2.b(source, R.id.txt_status, "field 'txtStatus'", TextView.class);
    target.imgDone = c_2.b(source, R.id.img_done, "field 'imgDone'", ImageView.class);
    view = c_2.a(source, R.id.layout_home, "method 'onViewClicked'");
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.onViewClicked(v);
      }
    });

  }

  @Override
  public void unbind() {
  }
}
