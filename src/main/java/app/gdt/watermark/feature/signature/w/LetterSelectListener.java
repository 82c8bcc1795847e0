/*
 * Receives the index of a tapped letter tile.
 */
package app.gdt.watermark.feature.signature.w;

public interface LetterSelectListener {
    void onLetterClick(int position);
}
