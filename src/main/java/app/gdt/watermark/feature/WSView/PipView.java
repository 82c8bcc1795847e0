/*
 * Shows a picture bitmap with an optional filter overlay and dashed grid, all drawn through
 * canvasMatrix so callers can pan and zoom it. setBgBitmap must come before setFilterBitmap, which
 * copies the filter into a new bitmap the size of the picture so both draw from the origin in the
 * same coordinates. The overlay alpha comes from opacityFilter, 0 to 255, fully opaque by default.
 */
package app.gdt.watermark.feature.WSView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;

import app.gdt.watermark.util.ImageUtils;
import app.gdt.watermark.util.MatrixUtils;

public class PipView extends HandleView {
    private Bitmap filterBitmap;
    private Bitmap pipBitmap;
    public boolean highlighted = false;
    private Matrix canvasMatrix = new Matrix();

    public PipView(Context context) {
        super(context);
        // These paints are declared below the constructor, but their initializers run after super
        // returns and before this body, so they already exist here.
        filterPaint.setFilterBitmap(true);
        bitmapPaint.setFilterBitmap(true);
        gridPaint.setAntiAlias(true);
        gridPaint.setDither(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.BLACK);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public Matrix getCanvasMatrix() {
        return canvasMatrix;
    }

    public Bitmap getFilterBitmap() {
        return filterBitmap;
    }

    public int getOpacityFilter() {
        return opacityFilter;
    }

    public Bitmap getPipBitmap() {
        return pipBitmap;
    }

    private int opacityFilter = 255;

    @Override
    protected void onDraw(Canvas canvas) {
        drawPip(canvas);
    }

    Paint filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private void drawPip(Canvas canvas) {
        Log.i("lalala", "drawCanvas: ws pipview");
        if (pipBitmap == null) return;
        // concat adds canvasMatrix on top of the canvas's current transform, so bitmap pixel (0,0)
        // lands wherever the matrix puts it.
        canvas.concat(canvasMatrix);
        canvas.drawBitmap(pipBitmap, 0, 0, bitmapPaint);
        if (filterBitmap != null) {
            filterPaint.setAlpha(opacityFilter);
            canvas.drawBitmap(filterBitmap, 0, 0, filterPaint);
        }
        if (gridVisible) drawGrid(canvas, 5, 5);
    }

    private Path gridPath = new Path();
    private Path gridLightPath = new Path();
    private Paint gridPaint = new Paint();
    private boolean gridVisible = false;

    private void drawGrid(Canvas canvas, int cols, int rows) {
        int width = pipBitmap.getWidth(), height = pipBitmap.getHeight();
        // Integer division: a 1003-pixel-wide bitmap with 5 columns gives 200-pixel cells and
        // lines at 200, 400, 600 and 800, leaving a 203-pixel last column.
        int rowHeight = height / rows;
        int colWidth = width / cols;

        // One dp divided by the matrix scale keeps the stroke about 1 dp on screen at any zoom; at
        // scale 2 a 3-pixel dp becomes a 1.5-unit stroke in bitmap space.
        float shadowDistance = ImageUtils.dpToPx(getContext(), 1) / MatrixUtils.getScale(canvasMatrix);
        gridPaint.setStrokeWidth(shadowDistance);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{5 * shadowDistance, 5 * shadowDistance}, 1));

        gridPath.reset();
        gridLightPath.reset();
        for (int i = 1; i < rows; ++i) {
            gridPath.moveTo(0, i * rowHeight);
            gridPath.lineTo(width, i * rowHeight);

            // The white path repeats each line shifted down or right by one stroke width, so the
            // black and white pair shows on dark and light images alike.
            gridLightPath.moveTo(0, i * rowHeight + shadowDistance);
            gridLightPath.lineTo(width, i * rowHeight + shadowDistance);
        }
        for (int i = 1; i < cols; ++i) {
            gridPath.moveTo(i * colWidth, 0);
            gridPath.lineTo(i * colWidth, height);

            gridLightPath.moveTo(i * colWidth + shadowDistance, 0);
            gridLightPath.lineTo(i * colWidth + shadowDistance, height);
        }
        gridPaint.setColor(Color.BLACK);
        canvas.drawPath(gridPath, gridPaint);
        gridPaint.setColor(Color.WHITE);
        canvas.drawPath(gridLightPath, gridPaint);
    }

    public void hideGrid() {
        if (gridVisible) {
            gridVisible = false;
            invalidate();
        }
    }

    public void setBgBitmap(Bitmap pipBitmap) {
        this.pipBitmap = pipBitmap;
        invalidate();
    }

    /**
     * Stores the caller's Matrix object without redrawing, so the caller must invalidate, and
     * later changes to that object move the picture on the next draw.
     */
    public void setCanvasMatrix(Matrix canvasMatrix) {
        this.canvasMatrix = canvasMatrix;
    }

    public void setFilterBitmap(Bitmap filterBitmap) {
        Matrix filterMatrix = MatrixUtils.rectToBitmapMatrix(
                new Rect(0, 0, pipBitmap.getWidth(), pipBitmap.getHeight()), filterBitmap);
        // pipBitmap must already be set, since its width, height and config size the new overlay.
        this.filterBitmap = Bitmap.createBitmap(pipBitmap.getWidth(), pipBitmap.getHeight(), pipBitmap.getConfig());
        Canvas canvas = new Canvas(this.filterBitmap);
        canvas.drawBitmap(filterBitmap, filterMatrix, bitmapPaint);
        invalidate();
    }

    public void setOpacityFilter(int opacity) {
        this.opacityFilter = opacity;
        invalidate();
    }
}
