package app.gdt.watermark.feature.signature.palette;

/**
 * Callbacks for a palette row tap; onPositionSelected follows onPaletteSelected or onClear.
 */
public interface PaletteListener {
    /**
     * Sent for the null "none" row instead of onPaletteSelected.
     */
    void onClear();
    void onPositionSelected(int position);
    void onPaletteSelected(PaletteModel palette);
}
