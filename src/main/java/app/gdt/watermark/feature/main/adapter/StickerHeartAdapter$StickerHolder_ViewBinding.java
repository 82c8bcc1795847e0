/*
 * Wires one sticker row after inflation: it stores the img_sticker view in imgSticker, attaches a
 * debounced click listener that calls stickerSelected on the holder, and then stores the img_new
 * view in imgNew.
 */
package app.gdt.watermark.feature.main.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gdt.addwatermark.R;

public class StickerHeartAdapter$StickerHolder_ViewBinding implements Unbinder {

  public StickerHeartAdapter$StickerHolder_ViewBinding(final StickerHeartAdapter$StickerHolder target, View source) {
    // Both lookups are required, so a row layout missing either id fails at bind time instead of
    // later.
    View view = Utils.findRequiredView(source, R.id.img_sticker, "field 'imgSticker' and method 'stickerSelected'");
    target.imgSticker = Utils.castView(view, R.id.img_sticker, "field 'imgSticker'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stickerSelected();
      }
    });
    target.imgNew = Utils.findRequiredViewAsType(source, R.id.img_new, "field 'imgNew'", ImageView.class);
  }

  public void unbind() {
  }
}
