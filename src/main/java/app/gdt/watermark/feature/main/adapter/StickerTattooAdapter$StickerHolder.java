/*
 * Holds the two image views of one sticker row; its binding class fills them and routes sticker
 * taps to stickerSelected.
 */
package app.gdt.watermark.feature.main.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

class StickerTattooAdapter$StickerHolder extends RecyclerView.ViewHolder {

  ImageView imgSticker;
  ImageView imgNew;

  protected StickerTattooAdapter$StickerHolder(View itemView) {
    super(itemView);
  }

  void stickerSelected() {

  }
}
