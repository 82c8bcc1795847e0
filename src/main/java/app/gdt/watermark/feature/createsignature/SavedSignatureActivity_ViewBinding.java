/*
 * Binds a SavedSignatureActivity to its layout: the signature image view is looked up and cast to
 * RoundedImage. The back and share buttons get debouncing listeners that both call onViewClicked,
 * which picks the action by view id. Lookups throw if an id is missing, and unbind clears nothing.
 */
package app.gdt.watermark.feature.createsignature;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gdt.addwatermark.R;
import com.jackandphantom.circularimageview.RoundedImage;

public class SavedSignatureActivity_ViewBinding implements Unbinder {
  public SavedSignatureActivity_ViewBinding(final SavedSignatureActivity target, View source) {
    target.imgSignature = Utils.findRequiredViewAsType(source, R.id.img_signature, "field 'imgSignature'", RoundedImage.class);
    View view;
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_share, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {}
}
