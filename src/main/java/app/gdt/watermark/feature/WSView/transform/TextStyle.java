/*
 * Holds the mutable styling state of one text watermark: text, typeface, alignment and flags,
 * shadow, stroke, margins, and the fill, background and border colours. Fill sources are
 * exclusive, because each fill setter calls resetFills first, so after any of them at most one of
 * palette, colour list and fill gradient is non-null. The renderer prefers palette, then colour
 * list, then gradient, then solid colour. Background colour and background gradient clear each
 * other in the same way. copy makes a new instance that shares object references, except for the
 * colour list, which it copies.
 */
package app.gdt.watermark.feature.WSView.transform;

import android.graphics.Color;
import android.graphics.Typeface;

import app.gdt.watermark.feature.signature.v.GradientItem;
import app.gdt.watermark.feature.signature.palette.PaletteModel;

import java.util.ArrayList;
import java.util.List;

public class TextStyle {
    public static int ALIGN_LEFT = 1;
    public static int ALIGN_CENTER = 2;
    public static int ALIGN_RIGHT = 3;

    public int imageWidth = 0;
    public int imageHeight = 0;

    public String text;
    public float textSize;
    public Typeface typeface;

    public int alignment = ALIGN_CENTER;
    /**
     * toggleCase reads this flag: true means the next toggle uppercases the text and sets it
     * false.
     */
    public boolean caps = true;
    public boolean bold = false;
    public boolean underline = false;
    public boolean italic = false;
    public float letterSpacing = 0;
    /**
     * This many extra pixels are added to the measured text height between baselines, and once per
     * gap between lines in the frame height.
     */
    public float lineSpacing = 20;
    /**
     * Applied to the fill paint after its colour is set, so it replaces the colour's own alpha;
     * the range is 0 to 255.
     */
    public int alpha = 255;
    /**
     * Colours are ARGB ints; 0 (fully transparent) is treated as "off" for background and border.
     */
    public int textColor = 0xFFFFFFFF;
    public int shadowColor = 0x00000000;
    /**
     * The renderer blurs the shadow only for values 1 to 99, with blur r*(100-r)*1.8/200. For
     * example, 80 gives 80*20*1.8/200 = 14.4. A value of 0 or of 100 and above draws the shadow
     * sharp.
     */
    public int shadowRadius = 80;
    /**
     * shadowDx and shadowDy are added to each line's x and baseline when the shadow is drawn.
     */
    public int shadowDx = 10;
    public int shadowDy = 5;
    public int glowRadius = 0;
    public int glowAlpha = 0;
    /**
     * The outline pass draws in this colour; with the transparent default the outline does not
     * show.
     */
    public int strokeColor = 0x00000000;
    public float strokeWidth = 5.0f;
    public int backgroundAlpha = 255;

    // Padding between the text and its frame
    public int marginX = 40;
    public int marginY = 40;
    /**
     * The same radius rounds both the background and the border, so the two outlines match.
     */
    public float cornerRadius = 0.0f;
    public int reserved = 0;

    private GradientItem fillGradient = null;
    /**
     * This starts at -1, but resetFills sets it to 0.
     */
    public int fillGradientPosition = -1;
    /**
     * In degrees. The renderer runs the gradient from the canvas origin toward (cos, sin) times
     * the block height, so 90 gives a top-to-bottom gradient.
     */
    public float gradientAngle = 90f;
    private PaletteModel palette = null;
    public int palettePosition = 0;
    /**
     * This is 0, fully transparent, on a bare instance until createDefault or setFillColor sets
     * it; resetFills makes it white.
     */
    private int fillColor;
    public int fillColorPosition = 0;
    /**
     * Colours the renderer cycles through one character at a time, carrying on across lines.
     */
    private List<Integer> colorList;

    public int backgroundColorPosition = 0;
    /**
     * 0 means no solid background; drawBackground then draws nothing unless a gradient is set.
     */
    private int backgroundColor = 0;
    public int backgroundGradientPosition = 0;

    private GradientItem backgroundGradient = null;
    public float backgroundGradientAngle = 90f;

    // Border around the background
    public int borderColor = 0x00000000;
    public int borderBackgroundColorPosition = 0;
    /**
     * Replaces the alpha of borderColor when the border is drawn.
     */
    public int borderAlpha = 255;
    public float borderWidth = 3.0f;

    public int fontPosition;
    public int shadowColorPosition;
    public int borderColorPosition;

    /**
     * Copies field by field. typeface, the gradients and the palette are shared by reference,
     * while colorList gets a new list, so editing one copy's list leaves the other's alone. Any
     * field added to the class must also be added here or it keeps its default in the copy.
     */
    public static TextStyle copy(TextStyle src) {
        TextStyle out = new TextStyle();
        out.imageWidth = src.imageWidth;
        out.imageHeight = src.imageHeight;
        out.text = src.text;
        out.textSize = src.textSize;
        out.typeface = src.typeface;

        out.alignment = src.alignment;
        out.caps = src.caps;
        out.bold = src.bold;
        out.underline = src.underline;
        out.italic = src.italic;
        out.letterSpacing = src.letterSpacing;
        out.lineSpacing = src.lineSpacing;
        out.alpha = src.alpha;
        out.textColor = src.textColor;
        out.shadowColor = src.shadowColor;
        out.shadowRadius = src.shadowRadius;
        out.shadowDx = src.shadowDx;
        out.shadowDy = src.shadowDy;
        out.glowRadius = src.glowRadius;
        out.glowAlpha = src.glowAlpha;
        out.strokeColor = src.strokeColor;
        out.strokeWidth = src.strokeWidth;
        out.backgroundAlpha = src.backgroundAlpha;

        out.marginX = src.marginX;
        out.marginY = src.marginY;
        out.cornerRadius = src.cornerRadius;
        out.reserved = src.reserved;

        out.fillGradient = src.fillGradient;
        out.fillGradientPosition = src.fillGradientPosition;
        out.gradientAngle = src.gradientAngle;
        out.palette = src.palette;
        out.palettePosition = src.palettePosition;
        out.fillColor = src.fillColor;
        out.fillColorPosition = src.fillColorPosition;

        out.backgroundColorPosition = src.backgroundColorPosition;
        out.backgroundColor = src.backgroundColor;
        out.backgroundGradientPosition = src.backgroundGradientPosition;
        out.backgroundGradient = src.backgroundGradient;
        out.backgroundGradientAngle = src.backgroundGradientAngle;
        out.borderColor = src.borderColor;
        out.borderBackgroundColorPosition = src.borderBackgroundColorPosition;
        out.borderAlpha = src.borderAlpha;
        out.borderWidth = src.borderWidth;
        out.fontPosition = src.fontPosition;
        out.shadowColorPosition = src.shadowColorPosition;
        out.borderColorPosition = src.borderColorPosition;

        // A null list stays null in the copy, which keeps the renderer off the colour-list branch.
        if(src.colorList != null) {
            out.colorList = new ArrayList<>();
            for (int i = 0; i < src.colorList.size(); i++) {
                out.colorList.add(src.colorList.get(i));
            }
        }
        return out;
    }
    /**
     * Gives empty text at size 60, centred, with an opaque black solid fill; every other field
     * keeps its initialiser.
     */
    public static TextStyle createDefault() {
        TextStyle defaultStyle = new TextStyle();
        defaultStyle.text = "";
        defaultStyle.textSize = 60f;
        defaultStyle.alignment = TextStyle.ALIGN_CENTER;
        defaultStyle.fillColor = 0xFF000000;
        return defaultStyle;
    }

    /**
     * Clears every fill source, so the getters see only the fill that is set next. The solid fill
     * falls back to white.
     */
    private void resetFills() {
        this.fillGradient = null;
        this.fillGradientPosition = 0;
        this.palette = null;
        this.palettePosition = 0;
        this.fillColor = Color.WHITE;
        this.fillColorPosition = 0;
        this.colorList = null;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * Setting a solid background drops the gradient, which drawBackground would otherwise prefer.
     */
    public void setBackgroundColor(int color) {
        this.backgroundGradient = null;
        this.backgroundGradientPosition = 0;
        this.backgroundColor = color;
    }
    /**
     * Clearing backgroundColor keeps the gradient as the only background source.
     */
    public void setBackgroundGradient(GradientItem gradientItem) {
        this.backgroundColor = 0;
        this.backgroundColorPosition = 0;
        this.backgroundGradient = gradientItem;
    }

    /**
     * The renderer checks the palette before every other fill, and resetFills clears the rest.
     */
    public void setPalette(PaletteModel paletteModel) {
        resetFills();
        this.palette = paletteModel;
    }

    /**
     * The list is stored, not copied, so later changes the caller makes to it show up in
     * rendering. An empty list makes the renderer throw IndexOutOfBoundsException on its first
     * character.
     */
    public void setColorList(List<Integer> list) {
        resetFills();
        this.colorList = list;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public void setFillColor(int color) {
        resetFills();
        this.fillColor = color;
    }

    /**
     * resetFills also sets the solid colour to white, but the renderer uses this gradient for as
     * long as it is non-null.
     */
    public void setFillGradient(GradientItem gradientItem) {
        resetFills();
        this.fillGradient = gradientItem;
    }

    public GradientItem getBackgroundGradient() {
        return this.backgroundGradient;
    }

    public GradientItem getFillGradient() {
        return this.fillGradient;
    }

    /**
     * Returns the live list, so edits to it change this style.
     */
    public List<Integer> getColorList() {
        return this.colorList;
    }

    public PaletteModel getPalette() {
        return this.palette;
    }

    public void toggleBold() {
        this.bold = !this.bold;
    }

    public void toggleItalic() {
        this.italic = !this.italic;
    }

    public void toggleUnderline() {
        this.underline = !this.underline;
    }

    /**
     * Rewrites text itself rather than only how it is shown, so the earlier mixed case is lost.
     * caps true uppercases and false lowercases. A null text throws NullPointerException.
     */
    public void toggleCase() {
        if(caps) {
            caps = false;
            this.text = text.toUpperCase();

        }
        else {
            caps = true;
            this.text = text.toLowerCase();
        }
    }
}
