/*
 * Binds a CreateSignatureActivity to its inflated layout. Each view field is looked up by id in
 * the source view and cast to the type its field expects. The close button and the colour,
 * transparent and gallery rows get listeners that all forward to the activity's single
 * onViewClicked handler.
 */
package app.gdt.watermark.feature.createsignature;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.gdt.watermark.feature.floating.FabSpeedDial;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gdt.addwatermark.R;
import com.github.gcacace.signaturepad.views.SignaturePad;

/**
 * Everything happens in the constructor, so the activity's content view must already be inflated
 * when this is built.
 */
public class CreateSignatureActivity_ViewBinding implements Unbinder {
  public CreateSignatureActivity_ViewBinding(final CreateSignatureActivity target, View source) {
    // Each lookup throws, naming the field, if the id is absent or the view is not of the given
    // class. A layout edit that drops or retypes one of these views fails here rather than later.
    target.signature = Utils.findRequiredViewAsType(source, R.id.signature, "field 'signature'", SignaturePad.class);
    target.seekbarMin = Utils.findRequiredViewAsType(source, R.id.seekbar_min, "field 'seekbarMin'", SeekBar.class);
    target.seekbarMax = Utils.findRequiredViewAsType(source, R.id.seekbar_max, "field 'seekbarMax'", SeekBar.class);
    target.seekbarVelocity = Utils.findRequiredViewAsType(source, R.id.seekbar_velocity, "field 'seekbarVelocity'", SeekBar.class);
    target.fabSpeedDial = Utils.findRequiredViewAsType(source, R.id.floating, "field 'fabSpeedDial'", FabSpeedDial.class);
    target.layoutPenSize = Utils.findRequiredViewAsType(source, R.id.layout_pen_size, "field 'layoutPenSize'", RelativeLayout.class);
    target.txtValueMin = Utils.findRequiredViewAsType(source, R.id.txt_value_min, "field 'txtValueMin'", TextView.class);
    target.txtValueMax = Utils.findRequiredViewAsType(source, R.id.txt_value_max, "field 'txtValueMax'", TextView.class);
    target.txtValueVelocity = Utils.findRequiredViewAsType(source, R.id.txt_value_velocity, "field 'txtValueVelocity'", TextView.class);
    target.imgSelectColor = Utils.findRequiredViewAsType(source, R.id.img_select_color, "field 'imgSelectColor'", ImageView.class);
    target.imgSelectTransparent = Utils.findRequiredViewAsType(source, R.id.img_select_transparent, "field 'imgSelectTransparent'", ImageView.class);
    target.imgSelectGallery = Utils.findRequiredViewAsType(source, R.id.img_select_gallery, "field 'imgSelectGallery'", ImageView.class);
    // One local is reused for every clickable view, and all four route to the same onViewClicked,
    // which must tell them apart by the clicked view's id.
    View view;
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClicked'");
    // ButterKnife's debouncing listener drops rapid repeat taps, so a double tap does not run the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_color, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_transparent, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_gallery, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * Does nothing: the field references and click listeners set in the constructor stay in place
   * after unbinding.
   */
  @Override
  public void unbind() {}
}
