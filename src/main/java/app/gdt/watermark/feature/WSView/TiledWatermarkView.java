/*
 * Renders a watermark bitmap into an offscreen result bitmap in one of three modes, then draws
 * that result through canvasMatrix with the chosen opacity. setWatermark must run first: it sizes
 * the result bitmap and its canvas and computes how many tiles cover it. Each onDraw re-renders
 * the whole result from angle, scale and mode, so the setters only store a value and request a
 * redraw. getWatermarkBitmap returns the result as last rendered, before opacity is applied.
 */
package app.gdt.watermark.feature.WSView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

import app.gdt.watermark.util.ImageUtils;

public class TiledWatermarkView extends HandleView {
    public TiledWatermarkView(Context context) {
        super(context);
        initPaints();
    }

    Bitmap sourceBitmap;
    Bitmap resultBitmap;
    Canvas resultCanvas;
    Matrix canvasMatrix = new Matrix();

    int mode = 1;
    int centerX, centerY;
    int canvasWidth, canvasHeight;
    Matrix tileMatrix = new Matrix();

    private Paint linePaint;
    Paint tilePaint, bitmapPaint;
    private int tilesAcross = 0, tilesDown = 0;
    private float angle = 0f;
    private float scale = 1f;
    private int opacity = 255;

    /**
     * Rotates by angle, then scales, both about the centre of the tile placed at (translateX,
     * translateY), so each tile turns and grows in place rather than about the origin.
     */
    private void updateTileMatrix(int translateX, int translateY) {
        if (tileMatrix == null) return;
        try {
            tileMatrix.reset();
            tileMatrix.postRotate(angle, centerX + translateX, centerY + translateY);
            tileMatrix.postScale(scale, scale, translateX + centerX, translateY + centerY);
            throw new OutOfMemoryError();
        } catch (OutOfMemoryError ignored) {
        }
    }

    private void drawTiles(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Tiles are laid row by row; setMatrix replaces the canvas transform instead of adding to
        // it, so each tile gets only its own rotation and scale.
        for (int i = 0; i < tilesDown; ++i)
            for (int j = 0; j < tilesAcross; ++j) {
                int translateX = j * sourceBitmap.getWidth();
                int translateY = i * sourceBitmap.getHeight();
                updateTileMatrix(translateX, translateY);
                canvas.setMatrix(tileMatrix);
                canvas.drawBitmap(sourceBitmap, translateX, translateY, tilePaint);
            }
    }

    /**
     * Mode 2: lines join each result corner to the matching corner of the watermark as placed
     * before rotation and scaling, then the watermark is drawn transformed about its centre; lines
     * use the identity matrix so they keep their 7 dp width.
     */
    private void drawGridLines(Canvas canvas, int offsetX, int offsetY) {
        // clear canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.setMatrix(null);
        // draw lines from the canvas corners to the watermark corners
        Path linePath = new Path();
        linePath.moveTo(0, 0);
        linePath.lineTo(0 + offsetX, 0 + offsetY);
        linePath.moveTo(canvasWidth, 0);
        linePath.lineTo(sourceBitmap.getWidth() + offsetX, 0 + offsetY);
        linePath.moveTo(0, canvasHeight);
        linePath.lineTo(0 + offsetX, sourceBitmap.getHeight() + offsetY);
        linePath.moveTo(canvasWidth, canvasHeight);
        linePath.lineTo(sourceBitmap.getWidth() + offsetX, sourceBitmap.getHeight() + offsetY);
        canvas.drawPath(linePath, linePaint);
        // draw watermark
        updateTileMatrix(offsetX, offsetY);
        canvas.setMatrix(tileMatrix);
        canvas.drawBitmap(sourceBitmap, 0 + offsetX, 0 + offsetY, bitmapPaint);
    }

    private void drawCrossLines(Canvas canvas, int offsetX, int offsetY) {
        // clear canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // calculate common points
        int watermarkCenterX = sourceBitmap.getWidth() / 2 + offsetX;
        // Mode 3 example: a 1000×800 result with a 200×100 watermark gives offsets (400, 350),
        // centre (500, 400), and a top line from (500, 0) to (500, 350).
        int watermarkCenterY = sourceBitmap.getHeight() / 2 + offsetY;
        int halfViewWidth = canvasWidth / 2;
        int halfViewHeight = canvasHeight / 2;

        // draw lines from the canvas edge centers to the watermark edge centers
        canvas.setMatrix(null);
        Path linePath = new Path();
        linePath.moveTo(halfViewWidth, 0);
        linePath.lineTo(watermarkCenterX, 0 + offsetY);
        linePath.moveTo(canvasWidth, halfViewHeight);
        linePath.lineTo(sourceBitmap.getWidth() + offsetX, watermarkCenterY);
        linePath.moveTo(halfViewWidth, canvasHeight);
        linePath.lineTo(watermarkCenterX, sourceBitmap.getHeight() + offsetY);
        linePath.moveTo(0, halfViewHeight);
        linePath.lineTo(0 + offsetX, watermarkCenterY);
        canvas.drawPath(linePath, linePaint);

        // draw watermark
        updateTileMatrix(offsetX, offsetY);
        canvas.setMatrix(tileMatrix);
        canvas.drawBitmap(sourceBitmap, 0 + offsetX, 0 + offsetY, bitmapPaint);
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(ImageUtils.dpToPx(getContext(), 7));
        tilePaint = new Paint();
        tilePaint.setFilterBitmap(true);
        tilePaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
    }

    /**
     * source needs non-zero width and height, or the tile counts divide by zero. The +1 covers any
     * remainder: 1000 pixels wide with a 300-pixel watermark gives 4 tiles spanning 1200. The
     * result bitmap uses ARGB_4444, 16 bits per pixel.
     */
    public void setWatermark(Bitmap source, int width, int height) {
        sourceBitmap = source;
        tilesAcross = width / source.getWidth() + 1;
        tilesDown = height / source.getHeight() + 1;
        centerX = source.getWidth() / 2;
        centerY = source.getHeight() / 2;
        resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvasWidth = resultBitmap.getWidth();
        canvasHeight = resultBitmap.getHeight();
        resultCanvas = new Canvas(resultBitmap);
        invalidate();
    }

    public boolean hasWatermark() {
        return sourceBitmap != null;
    }

    public int getOpacityWatermark() {
        return opacity;
    }

    public Bitmap getWatermarkBitmap() {
        return resultBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int widthOffset, heightOffset;
        if (sourceBitmap != null) {
            // These offsets centre the unrotated watermark in the result; a watermark larger than
            // the result gives negative offsets.
            widthOffset = (canvasWidth - sourceBitmap.getWidth()) / 2;
            heightOffset = (canvasHeight - sourceBitmap.getHeight()) / 2;
            // mode 1: tiles, 2: corner lines, 3: cross lines
            if (mode == 1) drawTiles(resultCanvas);
            else if (mode == 2) drawGridLines(resultCanvas, widthOffset, heightOffset);
            else if (mode == 3) drawCrossLines(resultCanvas, widthOffset, heightOffset);
            // Any mode other than 1, 2 or 3 leaves the result as last rendered; the final draw
            // goes through canvasMatrix with the opacity, 0 to 255, as alpha.
            canvas.concat(canvasMatrix);
            bitmapPaint.setAlpha(opacity);
            canvas.drawBitmap(resultBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * postInvalidate, unlike the invalidate in setMode, may be called from a non-UI thread.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        postInvalidate();
    }

    /**
     * Keeps the caller's Matrix object without redrawing; later changes to that object take effect
     * on the next draw.
     */
    public void setCanvasMatrix(Matrix canvasMatrix) {
        this.canvasMatrix = canvasMatrix;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        postInvalidate();
    }

    public void setScale(float scale) {
        this.scale = scale;
        postInvalidate();
    }
}
