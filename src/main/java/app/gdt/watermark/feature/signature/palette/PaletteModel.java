package app.gdt.watermark.feature.signature.palette;

import java.util.List;

/**
 * A colour scheme for per-letter text colouring: the letters take these colours in turn.
 */
public class PaletteModel {
    /**
     * Must hold at least one colour; PaletteAdapter indexes it modulo its size.
     */
    public List<Integer> colors;

    public PaletteModel(List<Integer> colors) {
        this.colors = colors;
    }
}
