/*
 * Grid callbacks: a create-cell tap, or a decoded thumbnail bitmap.
 */
package app.gdt.watermark.feature.created;

import android.graphics.Bitmap;

public interface ItemListener {
    void onCreateClicked();
    void onImageSelected(Bitmap bitmap);
}
