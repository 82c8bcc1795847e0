/*
 * Callback receiving a chosen sticker's decoded bitmap and its type.
 */
package app.gdt.watermark.sticker;

import android.graphics.Bitmap;

public interface OnStickerSelectedListener {
    void onStickerSelected(Bitmap sticker, int stickerType);
}
