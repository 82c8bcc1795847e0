/*
 * Callback carrying the index of a tapped list item.
 */
package app.gdt.watermark.sticker;

public interface OnPositionSelectedListener {
    void onPositionSelected(int position);
}
