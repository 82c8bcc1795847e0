package app.gdt.watermark.feature.WSView.transform;

import android.graphics.Typeface;

import app.gdt.watermark.feature.signature.v.GradientItem;
import app.gdt.watermark.feature.signature.palette.PaletteModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable style for TextWatermarkView. The fill setters are mutually exclusive: each clears the
 * others through resetFills.
 */
public class TextStyle {
    public static int ALIGN_LEFT = 1;
    public static int ALIGN_CENTER = 2;
    public static int ALIGN_RIGHT = 3;

    public int paddingLeft = 0;
    public int paddingTop = 0;

    public String text;
    public float textSize;
    public Typeface typeface;

    public int alignment = ALIGN_CENTER;
    public boolean caps = true;
    public boolean bold = false;
    public boolean underline = false;
    public boolean italic = false;
    public float letterSpacing = 0;
    public float lineSpacing = 20;
    public int alpha = 255;
    /**
     * Colours are ARGB ints; 0 (fully transparent) is treated as "off" for outline and border.
     */
    public int textColor = 0xFFFFFFFF;
    public int shadowColor = 0x00000000;
    public int shadowRadius = 80;
    public int shadowDx = 10;
    public int shadowDy = 5;
    public int glowRadius = 0;
    public int glowAlpha = 0;
    public int strokeColor = 0x00000000;
    public float strokeWidth = 5.0f;
    public int outlineAlpha = 255;

    // Padding between the text and its frame
    public int marginX = 40;
    public int marginY = 40;
    public float cornerRadius = 0.0f;
    public int reserved = 0;

    private GradientItem fillGradient = null;
    public int colorMode = -1;
    public float gradientAngle = 90f;
    private PaletteModel palette = null;
    public int reserved2 = 0;
    private int fillColor;
    public int reserved3 = 0;
    private List<Integer> colorList;

    public int outlineMode = 0;
    private int outlineColor = 0;
    public int outlineLayer = 0;

    private GradientItem outlineGradient = null;
    public float outlineAngle = 90f;

    // Border around the background
    public int borderColor = 0x00000000;
    public int reserved4 = 0;
    public int borderAlpha = 255;
    public float borderWidth = 3.0f;

    public int fontPosition;
    public int shadowColorPosition;
    public int borderColorPosition;

    /**
     * Copies field by field. Only colorList gets a new list; gradients, palette and typeface stay
     * shared with src.
     */
    public static TextStyle copy(TextStyle src) {
        TextStyle out = new TextStyle();
        out.paddingLeft = src.paddingLeft;
        out.paddingTop = src.paddingTop;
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
        out.outlineAlpha = src.outlineAlpha;

        out.marginX = src.marginX;
        out.marginY = src.marginY;
        out.cornerRadius = src.cornerRadius;
        out.reserved = src.reserved;

        out.fillGradient = src.fillGradient;
        out.colorMode = src.colorMode;
        out.gradientAngle = src.gradientAngle;
        out.palette = src.palette;
        out.reserved2 = src.reserved2;
        out.fillColor = src.fillColor;
        out.reserved3 = src.reserved3;

        out.outlineMode = src.outlineMode;
        out.outlineColor = src.outlineColor;
        out.outlineLayer = src.outlineLayer;
        out.outlineGradient = src.outlineGradient;
        out.outlineAngle = src.outlineAngle;
        out.borderColor = src.borderColor;
        out.reserved4 = src.reserved4;
        out.borderAlpha = src.borderAlpha;
        out.borderWidth = src.borderWidth;
        out.fontPosition = src.fontPosition;
        out.shadowColorPosition = src.shadowColorPosition;
        out.borderColorPosition = src.borderColorPosition;

        // A null colorList stays null, so the copy takes the same fill branch in onDraw.
        if(src.colorList != null) {
            out.colorList = new ArrayList<>();
            for (int i = 0; i < src.colorList.size(); i++) {
                out.colorList.add(src.colorList.get(i));
            }
        }
        return out;
    }
    public static TextStyle createDefault() {
        TextStyle defaultStyle = new TextStyle();
        defaultStyle.text = "";
        defaultStyle.textSize = 60f;
        defaultStyle.alignment = TextStyle.ALIGN_CENTER;
        // Opaque black. A bare new TextStyle() leaves fillColor 0 and draws invisible text.
        defaultStyle.fillColor = 0xFF000000;
        return defaultStyle;
    }

    /**
     * Clears every fill source, so the getters see only the fill that is set next. The solid fill
     * falls back to white.
     */
    private void resetFills() {
        this.fillGradient = null;
        this.colorMode = 0;
        this.palette = null;
        this.reserved2 = 0;
        this.fillColor = -1;
        this.reserved3 = 0;
        this.colorList = null;
    }

    public int getOutlineColor() {
        return this.outlineColor;
    }

    /**
     * Setting a solid outline drops the gradient, which drawBackground would otherwise prefer.
     */
    public void setOutlineColor(int i) {
        this.outlineGradient = null;
        this.outlineLayer = 0;
        this.outlineColor = i;
    }
    /**
     * Clearing outlineColor keeps the gradient as the only outline source.
     */
    public void setOutlineGradient(GradientItem gradientItem) {
        this.outlineColor = 0;
        this.outlineMode = 0;
        this.outlineGradient = gradientItem;
    }

    public void setPalette(PaletteModel paletteModel) {
        resetFills();
        this.palette = paletteModel;
    }

    public void setColorList(List<Integer> list) {
        resetFills();
        this.colorList = list;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public void setFillColor(int i) {
        resetFills();
        this.fillColor = i;
    }

    public void setFillGradient(GradientItem gradientItem) {
        resetFills();
        this.fillGradient = gradientItem;
    }

    public GradientItem getOutlineGradient() {
        return this.outlineGradient;
    }

    public GradientItem getFillGradient() {
        return this.fillGradient;
    }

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
     * Rewrites text in place and flips caps, so the original mixed case is lost after the first
     * call. Null text would throw.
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
