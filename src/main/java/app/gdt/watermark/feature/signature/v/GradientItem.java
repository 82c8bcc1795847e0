package app.gdt.watermark.feature.signature.v;

/**
 * One gradient choice: kind selects how value is read, and kind 23 is the "none" entry.
 */
public class GradientItem {
    public int kind;
    public int value;

    public GradientItem(int kind, int value) {
        this.kind = kind;
        this.value = value;
    }
}
