/*
 * Binds the gallery RecyclerView and the img_back TextView into SavedActivity and attaches a
 * debounced listener that forwards back-button taps to onViewClicked. Both lookups are required,
 * so a layout missing either id fails at bind time.
 */
package app.gdt.watermark.feature.saved;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gdt.addwatermark.R;

public class SavedActivity_ViewBinding implements Unbinder {

  public SavedActivity_ViewBinding(final SavedActivity target, View source) {
    target.recyclerViewGallery = Utils.findRequiredViewAsType(source, R.id.recycle_gallery, "field 'recyclerViewGallery'", RecyclerView.class);
    View view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  public void unbind() {
  }
}
