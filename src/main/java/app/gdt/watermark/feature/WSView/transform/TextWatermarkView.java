/*
 * Draws a TextStyle as a transformable text block on a software layer. updateMetrics, run from
 * onMeasure, sets up textPaint, measures the widest line into textRect, and derives frame and the
 * inset bgRect from it; onDraw depends on these, so updateMetrics must run first. onDraw applies
 * transformMatrix and draws the background. For each line it then draws a shadow and an outline,
 * then the fill the style selects: palette colours or colour-list colours cycled per character,
 * otherwise a linear gradient or a solid colour. The border comes last. Each line's x follows the
 * alignment, and each baseline steps by the text height plus lineSpacing.
 */
package app.gdt.watermark.feature.WSView.transform;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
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

public class TextWatermarkView extends HandleView {
    /**
     * Every text pass shares this paint. Each pass sets the style, colour, shader or mask filter
     * it needs, so the order of the passes in onDraw matters.
     */
    private final Paint textPaint = new Paint();
    /**
     * Glyph-path bounds of the widest line, measured at baseline 0. Its height is the step between
     * lines and also the first baseline.
     */
    private final RectF textRect = new RectF();
    protected RectF frame = new RectF();
    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint auxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Context context;
    public TextStyle style;
    /**
     * Index into the palette colours. It is reset once per draw, not per line, so the colour
     * sequence continues from one line to the next.
     */
    private int colorIndex = 0;
    private int numberLines = 0;
    /**
     * Index into the style's colour list, with the same per-draw reset as colorIndex.
     */
    private int gradientIndex = 0;
    /**
     * Character count of the widest line; measureLines uses it as the end index when it measures.
     */
    private int textLength;
    /**
     * Null until updateMetrics runs; drawBackground and drawBorder both read it.
     */
    private RectF bgRect;

    public TextWatermarkView(Context context, TextStyle style) {
        super(context);
        // The blur mask filters and the SRC_IN xfermode are drawn through this software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.context = context;
        this.style = style;
        textPaint.setAntiAlias(true);
        transformMatrix = new Matrix();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        gradientPaint.setFilterBitmap(true);
        borderPaint.setFilterBitmap(true);
        solidPaint.setFilterBitmap(true);
        auxPaint.setFilterBitmap(true);
        auxPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * A background gradient is used before a solid colour, and with neither set nothing is drawn.
     * The gradient starts at the canvas origin, not at bgRect's corner, and its length is bgRect's
     * height along backgroundGradientAngle; at 90 degrees the end point is about (0, h).
     */
    private void drawBackground(Canvas canvas) {
        Paint paint;
        if (this.style.getBackgroundGradient() != null) {
            double radians = Math.toRadians(this.style.backgroundGradientAngle);
            double cos = Math.cos(radians);
            double height = this.bgRect.height();
            double sin = Math.sin(radians);
            this.gradientPaint.setAlpha(this.style.backgroundAlpha);
            this.gradientPaint.setShader(new LinearGradient(0.0f, 0.0f, (float) (cos * height), (float) (sin * height), this.style.getBackgroundGradient().startColor, this.style.getBackgroundGradient().endColor, Shader.TileMode.MIRROR));
            paint = this.gradientPaint;
        } else if (this.style.getBackgroundColor() != 0) {
            this.solidPaint.setColor(this.style.getBackgroundColor());
            this.solidPaint.setAlpha(this.style.backgroundAlpha);
            paint = this.solidPaint;
        } else {
            return;
        }
        canvas.drawRoundRect(this.bgRect, this.style.cornerRadius, this.style.cornerRadius, paint);
    }

    /**
     * Draws one line a character at a time, each in the next colour of the style's colour list,
     * going back to the first after the last. The wrap check comes before the lookup, so the index
     * never goes past the end of the list.
     */
    private void drawCharsGradient(Canvas canvas, String line, float x, int y, Paint paint) {
        int charX = 0;
        for (int index = 0; index < line.length(); index++) {
            // Cycle through the colors
            if (gradientIndex == this.style.getColorList().size()) {
                gradientIndex = 0; }
            char ch = line.charAt(index);
            // The first character sits at offset 0. Each later one rebuilds the glyph path of its
            // whole prefix, so the cost grows with the square of the line length.
            if (index != 0) {
                RectF prefixRect = new RectF();
                Path path = new Path();
                String prefix = line.substring(0, index + 1);
                paint.getTextPath(prefix, 0, prefix.length(),0.0f,0.0f, path);
                path.computeBounds(prefixRect, true);
                RectF charRect = new RectF();
                String single = line.substring(index, index + 1);
                paint.getTextPath(single, 0, single.length(), 0.0f,0.0f, path);
                path.computeBounds(charRect, true);
                // The x offset of a character is the width of the prefix up to and including it
                // minus its own width. For example, prefix 90 wide and char 20 wide gives 70.
                charX = (int) (prefixRect.width() - charRect.width());
            }
            paint.setColor(this.style.getColorList().get(this.gradientIndex).intValue());
            // setColor replaces the paint's alpha with the colour's own, so style.alpha must be
            // applied after it.
            paint.setAlpha(this.style.alpha);
            // charX was cut down to whole pixels, so character positions can drift by up to one
            // pixel each.
            canvas.drawText(String.valueOf(ch), charX + x, y, paint);
            this.gradientIndex++;
        }
    }

    /**
     * The mask filter is cleared because drawShadow leaves a blur on textPaint, and it would
     * otherwise blur the fill.
     */
    private void drawLinesGradient(Canvas canvas, String text, int y) {
        this.gradientIndex = 0;
        textPaint.setMaskFilter(null);
        textPaint.setStyle(Paint.Style.FILL);
        int baseline = y;
        for (String line : text.split("\n")) {
            float rightOffset;
            RectF lineRect = new RectF();
            Path path = new Path();
            textPaint.getTextPath(line, 0, line.length(), 0.0f, 0.0f, path);
            path.computeBounds(lineRect, true);
            if (this.style.alignment == TextStyle.ALIGN_LEFT) {
                rightOffset = 0.0f;
            } else {
                // Right alignment shifts the line by the gap between the widest line's right edge
                // and this line's; centre alignment uses half of it. For example, a widest right
                // of 300 and a line right of 200 give 100 for right and 50 for centre.
                rightOffset = this.textRect.right - lineRect.right;
                if (this.style.alignment == TextStyle.ALIGN_CENTER) {
                    rightOffset /= 2.0f;
                }
            }
            drawCharsGradient(canvas, line, rightOffset, baseline, this.textPaint);
            // Starting from textRect's height, 50 high with lineSpacing 20 gives baselines 50, 120
            // and 190. The int cast drops any fraction at each step.
            baseline = (int) (baseline + (this.textRect.height() + this.style.lineSpacing));
        }
    }

    /**
     * Outlines the line with no blur. It leaves textPaint in STROKE style, which each fill pass
     * sets back to FILL.
     */
    private void drawStrokedText(String text, Canvas canvas, float x, int y, Paint paint) {
        paint.setMaskFilter(null);
        paint.setColor(this.style.strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.style.strokeWidth);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Nothing is drawn when borderColor is 0. Otherwise bgRect is stroked with the background's
     * corner radius, so the border follows the background's edge.
     */
    private void drawBorder(Canvas canvas) {
        if (this.style.borderColor == 0) {
            return;
        }
        borderPaint.setColor(this.style.borderColor);
        borderPaint.setStrokeWidth(this.style.borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAlpha(this.style.borderAlpha);
        canvas.drawRoundRect(this.bgRect, this.style.cornerRadius, this.style.cornerRadius,  borderPaint);
    }

    /**
     * Works the same way as drawCharsGradient but reads the palette's colours through colorIndex.
     * Wrapping before the lookup keeps the index inside the palette.
     */
    private void drawCharsPalette(Canvas canvas, String line, float x, int y, Paint paint) {
        int charX = 0;
        for (int index = 0; index < line.length(); index++) {
            // Cycle through the palette colors
            if (this.colorIndex == this.style.getPalette().colors.size()) {
                this.colorIndex = 0; }
            char ch = line.charAt(index);
            if (index != 0) {
                RectF prefixRect = new RectF();
                Path path = new Path();
                String prefix = line.substring(0, index + 1);
                paint.getTextPath(prefix, 0, prefix.length(), 0.0f, 0.0f, path);
                path.computeBounds(prefixRect, true);
                RectF charRect = new RectF();
                String single = line.substring(index, index + 1);
                paint.getTextPath(single, 0, single.length(), 0.0f, 0.0f, path);
                path.computeBounds(charRect, true);
                charX = (int) (prefixRect.width() - charRect.width());
            }
            paint.setColor(this.style.getPalette().colors.get(this.colorIndex).intValue());
            paint.setAlpha(this.style.alpha);
            canvas.drawText(String.valueOf(ch), x + charX, y, paint);
            this.colorIndex++;
        }
    }

    /**
     * Unlike the palette and colour-list passes, this loop leaves the mask filter and style alone,
     * because drawFilledText sets them for each line.
     */
    private void drawLinesFilled(Canvas canvas, String text, int startY) {
        int baseline = startY;
        for (String line : text.split("\n")) {
            float rightOffset;
            RectF lineRect = new RectF();
            Path path = new Path();
            textPaint.getTextPath(line, 0, line.length(), 0.0f, 0.0f, path);
            path.computeBounds(lineRect, true);
            if (this.style.alignment == TextStyle.ALIGN_LEFT) {
                rightOffset = 0.0f;
            } else {
                rightOffset = this.textRect.right - lineRect.right;
                if (this.style.alignment == TextStyle.ALIGN_CENTER) {
                    rightOffset /= 2.0f;
                }
            }
            drawFilledText(line, canvas, rightOffset, baseline, this.textPaint);
            baseline = (int) (baseline + (this.textRect.height() + this.style.lineSpacing));
        }
    }

    /**
     * The fill gradient is used if one is set, and otherwise the solid fillColor. Only blockRect's
     * height is used, as the gradient length along gradientAngle from the canvas origin. That
     * height works out to lines*h + spacing*(lines-1) + 2; for 2 lines, h 50 and spacing 20 it is
     * 122.
     */
    private void drawFilledText(String line, Canvas canvas, float x, int y, Paint paint) {
        if (this.style.getFillGradient() != null) {
            RectF rect = this.textRect;
            float left = rect.left;
            float top = (rect.top + rect.height()) - 1;
            float right = rect.right;
            int lines = this.numberLines;
            RectF blockRect = new RectF(left, top, right, rect.bottom + (lines * rect.height()) + this.style.lineSpacing * (lines - 1) + 1);
            double radians = Math.toRadians(this.style.gradientAngle);
            double cos = Math.cos(radians);
            double height = blockRect.height();
            double sin = Math.sin(radians);
            paint.setShader(new LinearGradient(0.0f, 0.0f, (float) (cos * height), (float) (sin * height), this.style.getFillGradient().startColor, this.style.getFillGradient().endColor, Shader.TileMode.MIRROR));
            paint.setMaskFilter(null);
        } else {
            paint.setShader(null);
            paint.setMaskFilter(null);
            paint.setColor(this.style.getFillColor());
        }
        // FILL is set again because the outline pass left the paint in STROKE.
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(this.style.alpha);
        canvas.drawText(line, x, y, paint);
    }

    /**
     * colorIndex is reset here once per draw, so each frame starts from the first palette colour.
     */
    private void drawLinesPalette(Canvas canvas, String text, int y) {
        this.colorIndex = 0;
        textPaint.setMaskFilter(null);
        textPaint.setStyle(Paint.Style.FILL);
        int baseline = y;
        for (String line : text.split("\n")) {
            float rightOffset;
            RectF lineRect = new RectF();
            Path path = new Path();
            textPaint.getTextPath(line, 0, line.length(), 0.0f, 0.0f, path);
            path.computeBounds(lineRect, true);
            if (this.style.alignment == TextStyle.ALIGN_LEFT) {
                rightOffset = 0.0f;
            } else {
                rightOffset = this.textRect.right - lineRect.right;
                if (this.style.alignment == TextStyle.ALIGN_CENTER) {
                    rightOffset /= 2.0f;
                }
            }
            drawCharsPalette(canvas, line, rightOffset, baseline, this.textPaint);
            baseline = (int) (baseline + (this.textRect.height() + this.style.lineSpacing));
        }
    }

    /**
     * Draws the line offset by shadowDx and shadowDy in shadowColor. The blur it sets stays on
     * textPaint until the next pass clears it.
     */
    private void drawShadow(String text, Canvas canvas, float x, int y, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.style.shadowColor);
        paint.setStrokeWidth(this.style.shadowRadius);
        if (this.style.shadowRadius < 100 && this.style.shadowRadius > 0) {
            int radius = this.style.shadowRadius;
            if (radius <= 0) {
                paint.setMaskFilter(new BlurMaskFilter(radius * 1.8f / 2.0f, BlurMaskFilter.Blur.NORMAL));
            } else {
                // For r from 1 to 99 the blur radius is r*(100-r)*1.8/200. It peaks at 22.5 when r
                // is 50 and shrinks toward both ends of the range.
                paint.setMaskFilter(new BlurMaskFilter(radius * (100 - radius) * 1.8f / 200.0f, BlurMaskFilter.Blur.NORMAL));
            }
        } else {
            paint.setMaskFilter(null);
        }
        canvas.drawText(text, x + this.style.shadowDx, ((float) y) + ((float) this.style.shadowDy), paint);
    }

    /**
     * For each line the shadow is drawn first and the outline over it. The fill passes in onDraw
     * then draw over both.
     */
    private void drawLinesWithShadow(Canvas canvas, String text, int y) {
        int baseline = y;
        for (String line : text.split("\n")) {
            float rightOffset;
            RectF lineRect = new RectF();
            Path path = new Path();
            textPaint.getTextPath(line, 0, line.length(), 0.0f, 0.0f, path);
            path.computeBounds(lineRect, true);
            if (this.style.alignment == TextStyle.ALIGN_LEFT) {
                rightOffset = 0.0f;
            } else {
                rightOffset = this.textRect.right - lineRect.right;
                if (this.style.alignment == TextStyle.ALIGN_CENTER) {
                    rightOffset /= 2.0f;
                }
            }
            drawShadow(line, canvas, rightOffset, baseline, this.textPaint);
            drawStrokedText(line, canvas, rightOffset, baseline, this.textPaint);
            baseline = (int) (baseline + (this.textRect.height() + this.style.lineSpacing));
        }
    }

    /**
     * Finds the widest line by glyph-path width, stores its length in textLength and its bounds in
     * textRect, and returns the line count. split drops trailing empty strings, so "a\n" counts as
     * one line; text with no newline also counts as one. A null text throws NullPointerException.
     */
    private int measureLines() {
        String text = this.style.text;
        int length = 0;
        List<String> lines = new ArrayList<>();
        String longestLine = "";
        RectF longestRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        if (text.contains("\n")) {
            for (String line : text.split("\n")) {
                lines.add(line);
                RectF lineRect = new RectF();
                // The size is set before each line's path is built because getTextPath uses the
                // paint's current size.
                this.textPaint.setTextSize(this.style.textSize);
                Path path = new Path();
                this.textPaint.getTextPath(line, 0, line.length(), 0.0f, 0.0f, path);
                path.computeBounds(lineRect, true);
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
        String measured = "";
        // Commas in the widest line are measured as periods. Each replacement is one character for
        // one character, so textLength is still a valid end index.
        if (longestLine.contains(",")) {
            for (int i = 0; i < longestLine.length(); i++) {
                char ch = longestLine.charAt(i);
                if (ch == ',') {
                    ch = '.';
                }
                measured = measured + ch;
            }
        }
        if (measured.equals("")) {
            measured = longestLine;
        }
        this.textPaint.setTextSize(this.style.textSize);
        Path path = new Path();
        this.textPaint.getTextPath(measured, 0, this.textLength, 0.0f, 0.0f, path);
        path.computeBounds(this.textRect, true);
        // Forces zero width for empty text, so the frame is only the margins across.
        if (this.textLength == 0) {
            this.textRect.right = this.textRect.left;
        }
        return lines.size() == 0 ? 1 : lines.size();
    }

    /**
     * Must run before onDraw, and again whenever the style changes size or text. The frame widens
     * textRect by marginX on each side, starts marginY above the first line and ends marginY below
     * the last. For example, textRect (0,-40,200,10), one line and margins of 40 give a frame of
     * (-40,-30,240,100).
     */
    public void updateMetrics() {
        initTextPaint();
        this.numberLines = measureLines();
        RectF textBounds = this.textRect;
        float left = textBounds.left - this.style.marginX;
        float top = textBounds.top + textBounds.height() - this.style.marginY;
        float right = textBounds.right + this.style.marginX;
        float bottom = textBounds.bottom + (this.numberLines * textBounds.height()) + this.style.marginY + ((this.numberLines - 1) * this.style.lineSpacing);
        this.frame.set(left, top, right, bottom);
        // bgRect sits 15 px inside the frame on every side, so the background and border are drawn
        // inside the frame; in the example above it is (-25,-15,225,85).
        int deltax = 15;
        this.bgRect = new RectF(this.frame.left + deltax, this.frame.top + deltax, this.frame.right - deltax, this.frame.bottom - deltax);
    }

    public void initTextPaint() {
        if (this.style.underline) {
            // setFlags replaces all flags, so underlined text is drawn without anti-alias.
            this.textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        // A skew of -0.25 slants the glyphs for italic without needing an italic typeface.
        this.textPaint.setTextSkewX(this.style.italic ? -0.25f : 0.0f);
        this.textPaint.setFakeBoldText(this.style.bold);
        // Below API 21 letterSpacing has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.textPaint.setLetterSpacing(this.style.letterSpacing);
        }
        // A null typeface gives the platform default.
        this.textPaint.setTypeface(this.style.typeface);
    }

    /**
     * Drawing is skipped while the view has no size. If drawing runs out of memory, that frame is
     * left partly drawn and no error is passed on.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (getWidth() != 0 && getHeight() != 0) {
                // setMatrix replaces the canvas matrix rather than combining with it. It is reset
                // to identity at the end of the draw.
                canvas.setMatrix(this.transformMatrix);
                drawBackground(canvas);
                // drawFilledText may have left a gradient shader on the paint, and the shadow and
                // outline passes would otherwise pick it up.
                textPaint.setShader(null);
                if (this.style.getPalette() != null) {
                    // The first baseline is textRect's height. With textRect's top above the
                    // baseline, that puts the first line's top at textRect.bottom, the same edge
                    // the frame measures its top margin from.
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


    /**
     * Metrics are recomputed on every measure, so a style change needs requestLayout to take
     * effect; invalidate alone redraws with the old textRect and bgRect.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateMetrics();
    }
}
