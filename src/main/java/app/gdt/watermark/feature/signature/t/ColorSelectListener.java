/*
 * Callbacks for swatch taps: one for each entry kind, plus one for the tapped row index.
 */
package app.gdt.watermark.feature.signature.t;

public interface ColorSelectListener {
    void onColorSelected(int color);
    void onItemSelected(int position);
    void onPickerSelected();
    void onNoneSelected();
}
