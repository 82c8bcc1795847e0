/*
 * A callback receives the chosen background bitmap, or null when None is picked.
 */
package app.gdt.watermark.background.ui;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmapSelected(Bitmap bitmap);
}
