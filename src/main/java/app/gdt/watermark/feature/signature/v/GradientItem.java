package app.gdt.watermark.feature.signature.v;

/**
 * One gradient choice: a start and an end colour, and a start colour of 23 is the "none" entry.
 */
public class GradientItem {
    public int startColor;
    public int endColor;

    public GradientItem(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }
}
