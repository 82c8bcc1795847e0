package app.gdt.watermark.feature.WSView.transform;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import app.gdt.watermark.feature.WSView.HandleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws styled watermark text in layers: background, shadow, stroke, fill, then border, all under
 * transformMatrix.
 */
public class TextWatermarkView extends HandleView {
    private final Paint textPaint = new Paint();
    private final RectF textRect = new RectF();
    protected RectF frame = new RectF();
    /**
     * 1 is Paint.ANTI_ALIAS_FLAG, and the same holds for the paints below.
     */
    Paint maskPaint = new Paint(1);
    Paint gradientPaint = new Paint(1);
    Paint solidPaint = new Paint(1);
    Paint auxPaint = new Paint(1);
    Paint outlinePaint = new Paint(1);
    Context context;
    public TextStyle style;
    private int colorIndex = 0;
    private int numberLines = 0;
    private int gradientIndex = 0;
    private int textLength;
    private RectF bgRect;

    public TextWatermarkView(Context context, TextStyle style) {
        super(context);
        // 1 is View.LAYER_TYPE_SOFTWARE; the blur mask filters and the SRC_IN xfermode are drawn
        // through this software layer.
        setLayerType(1, null);
        this.context = context;
        this.style = style;
        textPaint.setAntiAlias(true);
        transformMatrix = new Matrix();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        gradientPaint.setFilterBitmap(true);
        outlinePaint.setFilterBitmap(true);
        solidPaint.setFilterBitmap(true);
        auxPaint.setFilterBitmap(true);
        auxPaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }

    private void drawBackground(Canvas canvas) {
        RectF rectF = this.bgRect;
        float f = this.style.cornerRadius;
        Paint paintTo;
        if (this.style.getOutlineGradient() != null) {
            // The gradient vector runs from (0,0) to (cos·h, sin·h). At the default 90° that is
            // (0,h), a top-to-bottom gradient the height of bgRect.
            double radians = Math.toRadians((double) this.style.outlineAngle);
            double d0 = Math.cos(radians);
            double height = (double)
                    this.bgRect.height();
            Double.isNaN(height);
            double sin = Math.sin(radians);
            double height2 = (double)
                    this.bgRect.height();
            Double.isNaN(height2);
            Paint paint = this.gradientPaint;
            paint.setAlpha(this.style.outlineAlpha);
            this.gradientPaint.setShader(new LinearGradient(0.0f, 0.0f, (float) (d0 * height), (float) (sin * height2), this.style.getOutlineGradient().startColor, this.style.getOutlineGradient().endColor, Shader.TileMode.MIRROR));
            paintTo = this.gradientPaint;
        } else if (this.style.getOutlineColor() != 0) {
            this.solidPaint.setColor(this.style.getOutlineColor());
            this.solidPaint.setAlpha(this.style.outlineAlpha);
            paintTo = this.solidPaint;
        } else {
            return;
        }
        // The same corner radius is used for both axes, so the corners are circular.
        canvas.drawRoundRect(rectF, f, f, paintTo);
    }

    /**
     * Draws one character at a time, each in the next colour from colorList. gradientIndex is not
     * reset here, so the colour cycle carries on across lines.
     */
    private void drawCharsGradient(Canvas canvas, String str, float x, int y, Paint paint) {
        int i = 0;
        for (int i2 = 0; i2 < str.length(); i2++) {
            // Cycle through the colors
            if (gradientIndex == this.style.getColorList().size()) {
                gradientIndex = 0; }
            char charAt = str.charAt(i2);
            if (i2 != 0) {
                RectF rect = new RectF();
                Path path = new Path();
                String substring = str.substring(0, i2 + 1);
                paint.getTextPath(substring, 0, substring.length(),0.0f,0.0f, path);
                path.computeBounds(rect, true);
                RectF rectF2 = new RectF();
                String substring2 = str.substring(i2, i2 + 1);
                paint.getTextPath(substring2, 0, substring2.length(), 0.0f,0.0f, path);
                path.computeBounds(rectF2, true);
                // The x offset of character i2 is the width of the prefix up to and including it
                // minus its own width. For example, prefix 90 wide and char 20 wide gives 70.
                i = (int) (rect.width() - rectF2.width());
            }
            paint.setColor(((Integer) this.style.getColorList().get(this.gradientIndex)).intValue());
            paint.setAlpha(this.style.alpha);
            canvas.drawText(String.valueOf(charAt), i + x, (float) y, paint);
            this.gradientIndex++;
        }
    }

    private void drawLinesGradient(Canvas canvas, String text, int y) {
        // Restarts the colour cycle once per draw, so every frame colours the same characters the
        // same way.
        this.gradientIndex = 0;
        textPaint.setMaskFilter((MaskFilter) null);
        textPaint.setStyle(Paint.Style.FILL);
        int a = y;
        for (String line : text.split("\n")) {
            RectF rectF = this.textRect;
            float rightOffset;
            RectF lineRect = new RectF();
            Path path = new Path();
            textPaint.getTextPath(line, 0, line.length(), 0.0f, 0.0f, path);
            path.computeBounds(lineRect, true);
            if (this.style.alignment == TextStyle.ALIGN_LEFT) {
                rightOffset = 0.0f;
            } else {
                // Right alignment shifts by the gap between the widest line's right edge and this
                // line's; centre uses half of it. A gap of 40 gives 40 right and 20 centre.
                rightOffset = rectF.right - lineRect.right;
                if (this.style.alignment == TextStyle.ALIGN_CENTER) {
                    rightOffset /= 2.0f;
                }
            }
            drawCharsGradient(canvas, line, rightOffset, a, this.textPaint);
            // The baseline advances by one measured line height plus lineSpacing. It is truncated
            // to int each step, so fractions are dropped.
            a = (int) (((float) a) + (this.textRect.height() + this.style.lineSpacing));
        }
    }

    /**
     * Leaves the paint in STROKE style, so the caller must reset style and mask before the fill
     * pass.
     */
    private void drawStrokedText(String text, Canvas canvas, float x, int y, Paint paint) {
        paint.setMaskFilter((MaskFilter) null);
        paint.setColor(this.style.strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.style.strokeWidth);
        canvas.drawText(text, x, (float) y, paint);
    }

    private void drawBorder(Canvas canvas) {
        // A borderColor of 0 means no border.
        if (this.style.borderColor == 0) {
            return;
        }
        outlinePaint.setColor(this.style.borderColor);
        outlinePaint.setStrokeWidth(this.style.borderWidth);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAlpha(this.style.borderAlpha);
        canvas.drawRoundRect(this.bgRect, this.style.cornerRadius, this.style.cornerRadius,  outlinePaint);
    }

    /**
     * Same per-character layout as drawCharsGradient, but colours come from the palette and
     * colorIndex cycles across lines.
     */
    private void drawCharsPalette(Canvas canvas, String str, float f, int i, Paint paint) {
        int i2 = 0;
        for (int i3 = 0; i3 < str.length(); i3++) {
            // Cycle through the palette colors
            if (this.colorIndex == this.style.getPalette().colors.size()) {
                this.colorIndex = 0; }
            char charAt = str.charAt(i3);
            if (i3 != 0) {
                RectF rect = new RectF();
                Path path = new Path();
                String substring = str.substring(0, i3 + 1);
                paint.getTextPath(substring, 0, substring.length(), 0.0f, 0.0f, path);
                path.computeBounds(rect, true);
                RectF rectF2 = new RectF();
                String substring2 = str.substring(i3, i3 + 1);
                paint.getTextPath(substring2, 0, substring2.length(), 0.0f, 0.0f, path);
                path.computeBounds(rectF2, true);
                i2 = (int) (rect.width() - rectF2.width());
            }
            paint.setColor(this.style.getPalette().colors.get(this.colorIndex).intValue());
            paint.setAlpha(this.style.alpha);
            canvas.drawText(String.valueOf(charAt), f + i2, (float) i, paint);
            this.colorIndex++;
        }
    }

    private void drawLinesFilled(Canvas canvas, String text, int startY) {
        int a = startY;
        for (String line : text.split("\n")) {
            RectF rectF = this.textRect;
            float rightOffset;
            RectF lineRect = new RectF();
            Path path = new Path();
            textPaint.getTextPath(line, 0, line.length(), 0.0f, 0.0f, path);
            path.computeBounds(lineRect, true);
            if (this.style.alignment == TextStyle.ALIGN_LEFT) {
                rightOffset = 0.0f;
            } else {
                rightOffset = rectF.right - lineRect.right;
                if (this.style.alignment == TextStyle.ALIGN_CENTER) {
                    rightOffset /= 2.0f;
                }
            }
            drawFilledText(line, canvas, rightOffset, a, this.textPaint);
            a = (int) (((float) a) + (this.textRect.height() + this.style.lineSpacing));
        }
    }

    /**
     * With a fill gradient, the shader is sized to the full text block (numberLines heights plus
     * spacings) so that one gradient spans all lines. Otherwise a solid fillColor is used.
     */
    private void drawFilledText(String line, Canvas canvas, float x, int y, Paint paint) {
        if (this.style.getFillGradient() != null) {
            RectF rect = this.textRect;
            float left = rect.left;
            float top = (rect.top + rect.height()) - 1;
            float right = rect.right;
            int i = this.numberLines;
            RectF rectF = this.textRect;
            // The bottom is the last line's bottom plus all line heights and the spacing between
            // lines; the ±1 pads the box by a pixel each way.
            RectF rectF2 = new RectF(left, top, right, rectF.bottom + (((float) i) * rectF.height()) + this.style.lineSpacing * ((float) (i - 1)) + 1);
            double radians = Math.toRadians((double) this.style.gradientAngle);
            double d0 = Math.cos(radians);
            double height = (double)
                    rectF2.height();
            Double.isNaN(height);
            double sin = Math.sin(radians);
            double height2 = (double)
                    rectF2.height();
            Double.isNaN(height2);
            paint.setShader(new LinearGradient(0.0f, 0.0f, (float) (d0 * height), (float) (sin * height2), this.style.getFillGradient().startColor, this.style.getFillGradient().endColor, Shader.TileMode.MIRROR));
            paint.setMaskFilter((MaskFilter) null);
        } else {
            // Clears any shader left over from a gradient fill, so a solid colour shows.
            paint.setShader(null);
            paint.setMaskFilter((MaskFilter) null);
            paint.setColor(this.style.getFillColor());
        }
        paint.setStyle(Paint.Style.FILL);
        // Applied after setColor, because setColor also overwrites alpha.
        paint.setAlpha(this.style.alpha);
        canvas.drawText(line, x, (float) y, paint);
    }

    private void drawLinesPalette(Canvas canvas, String text, int y) {
        this.colorIndex = 0;
        textPaint.setMaskFilter((MaskFilter) null);
        textPaint.setStyle(Paint.Style.FILL);
        int a = y;
        for (String line : text.split("\n")) {
            RectF rectF = this.textRect;
            float rightOffset;
            RectF lineRect = new RectF();
            Path path = new Path();
            textPaint.getTextPath(line, 0, line.length(), 0.0f, 0.0f, path);
            path.computeBounds(lineRect, true);
            if (this.style.alignment == TextStyle.ALIGN_LEFT) {
                rightOffset = 0.0f;
            } else {
                rightOffset = rectF.right - lineRect.right;
                if (this.style.alignment == TextStyle.ALIGN_CENTER) {
                    rightOffset /= 2.0f;
                }
            }
            drawCharsPalette(canvas, line, rightOffset, a, this.textPaint);
            a = (int) (((float) a) + (this.textRect.height() + this.style.lineSpacing));
        }
    }

    /**
     * Draws the shadow text offset by (shadowDx, shadowDy). A blur is applied only for radius
     * 1..99, and radii outside that range draw it unblurred.
     */
    private void drawShadow(String str, Canvas canvas, float f, int i, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.style.shadowColor);
        paint.setStrokeWidth((float) this.style.shadowRadius);
        if (this.style.shadowRadius < 100 && this.style.shadowRadius > 0) {
            int i2 = this.style.shadowRadius;
            if (i2 <= 0) {
                paint.setMaskFilter(new BlurMaskFilter(((float) i2) * 1.8f / 2.0f, BlurMaskFilter.Blur.NORMAL));
            } else {
                // The blur peaks mid-range. Radius 80 gives 80·20·1.8/200 = 14.4; radius 50 gives
                // 22.5.
                paint.setMaskFilter(new BlurMaskFilter(i2 * (100 - i2) * 1.8f / 200.0f, BlurMaskFilter.Blur.NORMAL));
            }
        } else {
            paint.setMaskFilter(null);
        }
        canvas.drawText(str, f + ((float) this.style.shadowDx), ((float) i) + ((float) this.style.shadowDy), paint);
    }

    private void drawLinesWithShadow(Canvas canvas, String text, int y) {
        int a = y;
        for (String line : text.split("\n")) {
            RectF rectF = this.textRect;
            float rightOffset;
            RectF lineRect = new RectF();
            Path path = new Path();
            textPaint.getTextPath(line, 0, line.length(), 0.0f, 0.0f, path);
            path.computeBounds(lineRect, true);
            if (this.style.alignment == TextStyle.ALIGN_LEFT) {
                rightOffset = 0.0f;
            } else {
                rightOffset = rectF.right - lineRect.right;
                if (this.style.alignment == TextStyle.ALIGN_CENTER) {
                    rightOffset /= 2.0f;
                }
            }
            // Shadow goes first so the stroke draws on top of it; both share textPaint, which is
            // reset again by the fill pass.
            drawShadow(line, canvas, rightOffset, a, this.textPaint);
            drawStrokedText(line, canvas, rightOffset, a, this.textPaint);
            a = (int) (((float) a) + (this.textRect.height() + this.style.lineSpacing));
        }
    }

    /**
     * Measures the widest line into textRect and returns the line count, at least 1. split drops
     * trailing empty lines.
     */
    private int measureLines() {
        String text = this.style.text;
        int length = 0;
        List arrayList = new ArrayList();
        String longestLine = "";
        RectF longestRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        if (text.contains("\n")) {
            for (String line : text.split("\n")) {
                arrayList.add(line);
                RectF lineRect = new RectF();
                // The text size must be set before getTextPath, or the widths would come from the
                // previous size.
                this.textPaint.setTextSize(this.style.textSize);
                Path path = new Path();
                this.textPaint.getTextPath(line, 0, line.length(), 0.0f, 0.0f, path);
                path.computeBounds(lineRect, true);
                // Lines are compared by the width of their drawn glyph bounds, not by character
                // count.
                if (lineRect.right - lineRect.left > longestRect.right - longestRect.left) {
                    longestRect.set(lineRect);
                    longestLine = line;
                    length = line.length();
                }
            }
        } else {
            longestLine = text;
            length = text.length();
        }
        this.textLength = length;
        String a = "";
        // Commas are measured as periods. Length is unchanged, so textLength still indexes the
        // substituted string.
        if (longestLine.contains(",")) {
            for (int i = 0; i < longestLine.length(); i++) {
                char charAt = longestLine.charAt(i);
                if (charAt == ',') {
                    charAt = '.';
                }
                a = a + charAt;
            }
        }
        if (a.equals("")) {
            a = longestLine;
        }
        this.textPaint.setTextSize(this.style.textSize);
        Path path2 = new Path();
        this.textPaint.getTextPath(a, 0, this.textLength, 0.0f, 0.0f, path2);
        path2.computeBounds(this.textRect, true);
        // Empty text gives zero width, so the frame collapses to just the margins.
        if (this.textLength == 0) {
            this.textRect.right = this.textRect.left;
        }
        return arrayList.size() == 0 ? 1 : arrayList.size();
    }

    /**
     * Recomputes paint settings, text metrics, frame and bgRect. Must run before onDraw, which
     * reads textRect and bgRect.
     */
    public void loadIcons() {
        initFillPaint();
        this.numberLines = measureLines();
        RectF rectF = this.frame;
        RectF rectF2 = this.textRect;
        float left = rectF2.left - ((float) this.style.marginX);
        float height = rectF2.top + rectF2.height() - ((float) this.style.marginY);
        float right = rectF2.right + ((float) this.style.marginX);
        // The bottom spans numberLines line heights plus numberLines−1 spacings plus marginY. With
        // one line of height 50 and margin 40, bottom = textRect.bottom + 90.
        float height2 = rectF2.bottom + (((float) this.numberLines) * rectF2.height()) + ((float) this.style.marginY) + (((float) (this.numberLines - 1)) * this.style.lineSpacing);
        rectF.set(left, height, right, height2);
        int deltax = 15;
        // bgRect is frame inset 15 px on every side, leaving room for the border stroke.
        this.bgRect = new RectF(this.frame.left + deltax, this.frame.top + deltax, this.frame.right - deltax, this.frame.bottom - deltax);
    }

    public void initFillPaint() {
        if (this.style.underline) {
            // setFlags replaces all flags: 8 is underline alone, with no anti-alias, and 1 is
            // anti-alias alone.
            this.textPaint.setFlags(8);
        } else {
            this.textPaint.setFlags(1);
        }
        // A negative skew slants glyphs to the right to fake italics.
        this.textPaint.setTextSkewX(this.style.italic ? -0.25f : 0.0f);
        this.textPaint.setFakeBoldText(this.style.bold);
        // Paint.setLetterSpacing exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            this.textPaint.setLetterSpacing(this.style.letterSpacing);
        }
        this.textPaint.setTypeface(this.style.typeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (getWidth() != 0 && getHeight() != 0) {
                // Every layer is drawn in transformed coordinates; the matrix is reset afterwards
                // so it does not leak into later drawing.
                canvas.setMatrix(this.transformMatrix);
                drawBackground(canvas);
                textPaint.setShader(null);
                // Fill priority: palette, then colorList, then gradient or solid fill. TextStyle
                // setters keep only one of these set.
                if (this.style.getPalette() != null) {
                    drawLinesWithShadow(canvas, this.style.text, (int) this.textRect.height());
                    drawLinesPalette(canvas, this.style.text, (int) this.textRect.height());
                } else if (this.style.getColorList() != null) {
                    drawLinesWithShadow(canvas, this.style.text, (int) this.textRect.height());
                    drawLinesGradient(canvas, this.style.text, (int) this.textRect.height());
                } else {
                     drawLinesWithShadow(canvas, this.style.text, (int) this.textRect.height());
                    drawLinesFilled(canvas, this.style.text, (int) this.textRect.height());
                }
                drawBorder(canvas);
                canvas.setMatrix(null);
            }
        } catch (OutOfMemoryError ignored) {
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text metrics are refreshed on every measure, so style changes need a requestLayout to
        // take effect.
        loadIcons();
    }
}
