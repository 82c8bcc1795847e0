/*
 * Provides a paint view over an image-sized layer. One finger draws a stroke path or erases, and
 * two fingers pan and pinch-zoom through matrix. Touches are mapped into bitmap coordinates with
 * mInvertMatrix, which the previous onDraw computes. Each frame resets bitmapCanvasLayer to the
 * newest undo snapshot and redraws the whole live path on it. The frame then composites the
 * background and the layer into displayedBitmap and draws that, plus the eraser outline overlay,
 * under matrix. ACTION_UP sets pendingSave, and the next onDraw copies the layer into undoList and
 * redoList. setUndoRedoButtons must be called before drawing or touching, since it records the
 * base snapshot and the button views.
 */
package app.gdt.watermark.feature.WSView.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.gdt.watermark.util.ImageUtils;
import app.gdt.watermark.util.MatrixUtils;

import java.util.ArrayList;
import java.util.List;

public class BrushView extends View {
    /**
     * These are the current touch points in bitmap coordinates. startPoint centres the eraser
     * outline circle.
     */
    private float[] startPoint;
    float[] snapshotPoint;
    /**
     * In onDraw, mode 2 draws a solid pen, mode 3 a dashed pen and mode 4 a glow with a white
     * core. In mode 1, onTouchEvent builds no path.
     */
    int mode = 1,
            pointerId = -1;
    private float strokeWidth = 50;
    private int brushSize = 50,
            brushColor = Color.BLUE;
    /**
     * solidStrokeWidth sizes the solid, dashed and glow pens. strokeWidth sizes only the eraser
     * and its outline.
     */
    private float solidStrokeWidth = 10, scaleFactor, minScale = 0.2f;

    int blurLevel = 2;

    /**
     * This holds the midpoint of the first two pointers, which is the pivot for pinch scaling.
     */
    float[] scrollCenter = new float[2];
    /**
     * bitmapOverlay holds only the eraser outline. It is the same size as the image, like the
     * stroke layer and the composite.
     */
    private Bitmap bitmapOverlay;
    Bitmap originalImage;
    Bitmap bitmapCanvasLayer;
    /**
     * alpha is on a 0 to 255 scale. getAlphaPaint reports it as a percentage, for example 127.5 /
     * 2.55 = 50.
     */
    float alpha = 255;
    public boolean eraserMode = false;
    boolean strokeStarted = false;
    private boolean zooming = false, pendingSave = false, needsSnapshot;
    Paint overlayPaint, bitmapPaint;
    private Paint solidPaint;
    Paint blurPaint, dashedPaint, eraserPaint;// draw
    List<Bitmap> brushBitmaps, originalBrushes;
    /**
     * Both lists hold parallel bitmap copies, and index 0 is the base state. After an undo,
     * redoList is one or more entries longer, and the extra entries are what redo restores.
     */
    List<Bitmap> redoList, undoList;
    private Canvas overlayBrushCanvas, canvasCombineAll;
    Canvas bitmapBrushCanvas;
    Path selectedPath, eraserPath;
    private float[] touchPoint;
    private PointF prevPos;
    private Paint outlinePaint;
    int mRemoveThresh;
    private Bitmap displayedBitmap;

    public BrushView(Context context, Bitmap original) {
        super(context);
        originalImage = original;

        // All three bitmaps share the image's size and config, so bitmap coordinates equal image
        // pixels.
        bitmapCanvasLayer = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), originalImage.getConfig());
        displayedBitmap = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), originalImage.getConfig());
        bitmapOverlay = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), originalImage.getConfig());
        overlayBrushCanvas = new Canvas(bitmapOverlay);
        canvasCombineAll = new Canvas(displayedBitmap);

        bitmapBrushCanvas = new Canvas(bitmapCanvasLayer);

        matrix = new Matrix();
        mInvertMatrix = new Matrix();

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
        initOverlayPaint();
        initEraserPaint();

        initBitmapPaint();
        outlinePaint = new Paint();
        // The 5dp slop is in screen pixels and is compared against raw event coordinates.
        touchSlop = ImageUtils.dpToPx(context, 5);
        undoList = new ArrayList<>();
        redoList = new ArrayList<>();

    }


    private final double MIN_DISTANCE = 0.1;
    private double distance = 21;

    /**
     * Identical points return 0.1 rather than 0. For example, (3,4) and (0,0) give 5.
     */
    private double distance(float x1, float y1, float x2, float y2) {

        // Calculating distance
        float x = x1 - x2;
        float y = y1 - y2;

        double result = Math.sqrt(x * x + y * y);

        if (result == 0) {
            return MIN_DISTANCE;
        }

        return result;
    }


    private void translate(float distanceX, float distanceY) {
        matrix.postTranslate(distanceX, distanceY);
        invalidate();
    }

    /**
     * This needs a non-empty undoList, because it restores the layer from the last snapshot.
     */
    private void getLatestBitmap() {
        bitmapBrushCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        bitmapBrushCanvas.drawBitmap(undoList.get(undoList.size() - 1), 0, 0, null);
    }

    /**
     * Posts the mask changes to the main looper.
     */
    private void refreshButtons() {
        // undoBtn and redoBtn are used inside the posted task, so setUndoRedoButtons must run
        // before any history change or touch.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (undoList.size() > 1) {
                undoBtn.setVisibility(INVISIBLE);
            } else undoBtn.setVisibility(VISIBLE);

            if (redoList.size() > undoList.size()) {
                redoBtn.setVisibility(INVISIBLE);
            } else redoBtn.setVisibility(VISIBLE);

        });
    }

    private void initBitmapPaint() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
    }

    private void commitHistory() {
        // Runs on every single-finger down, even one that draws nothing. For example, with
        // undo=[A,B] and redo=[A,B,C], redo is reset to [A,B], so C can no longer be redone.
        if (redoList.size() > undoList.size()) {
            redoList.clear();
            for (Bitmap s : undoList) {
                redoList.add(s);
            }
        }

        refreshButtons();
    }

    public void setUndoRedoButtons(View undo, View redo) {
        undoBtn = undo;
        redoBtn = redo;
        saveState();
    }

    private View undoBtn, redoBtn;

    private void clearPaths() {
        if (selectedPath != null) {
            selectedPath = null;
        }
        if (eraserPath != null) {
            eraserPath = null;
        }
    }

    /**
     * Appends the same layer copy to both lists. Once there are more than 12 entries, index 1 is
     * dropped so the base at index 0 survives: a 13th save leaves 12 entries. If memory runs out,
     * the snapshot is skipped and the paths stay as they are.
     */
    private void saveState() {
        try {
            undoList.add(Bitmap.createBitmap(bitmapCanvasLayer));
            redoList.add(Bitmap.createBitmap(bitmapCanvasLayer));

            if (undoList.size() > 12) {
                undoList.remove(1);
                redoList.remove(1);
            }
            clearPaths();
            refreshButtons();
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Moves d percent of the way from a to b. For example, interpolate(25, 100, 0) gives 75.
     */
    public float interpolate(int d, float a, float b) {
        return (b - a) * d / 100.0f + a;
    }

    public void initOverlayPaint() {
        overlayPaint = new Paint();
        overlayPaint.setAlpha((int) alpha);
    }

    public void initDashedPaint() {
        dashedPaint = new Paint();
        dashedPaint.setAntiAlias(true);
        dashedPaint.setDither(true);

        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setColor(brushColor);
        dashedPaint.setStrokeJoin(Paint.Join.ROUND);
        dashedPaint.setStrokeCap(Paint.Cap.ROUND);
        dashedPaint.setStrokeWidth(solidStrokeWidth);
        // The dash is 3 widths on and 2 widths off. A width of 10 gives 30 on and 20 off.
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{solidStrokeWidth * 3, solidStrokeWidth * 2}, 1));
        dashedPaint.setAlpha((int) alpha);
    }

    public void initEraserPaint() {
        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);

        eraserPaint.setStyle(Paint.Style.STROKE);
        // With DST_OUT, only the paint's alpha matters. The opaque stroke removes the layer's
        // pixels wherever it passes, and its red colour never shows.
        eraserPaint.setColor(Color.RED);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(strokeWidth);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    int defaultBrushSize = 50;

    public void initBlurPaint() {
        blurPaint = new Paint();
        blurPaint.setAlpha((int) alpha);
        blurPaint.setColor(brushColor);

        blurPaint.setAntiAlias(true);
        blurPaint.setDither(true);
        blurPaint.setStyle(Paint.Style.STROKE);
        blurPaint.setStrokeJoin(Paint.Join.ROUND);
        blurPaint.setStrokeCap(Paint.Cap.ROUND);
        blurPaint.setStrokeWidth(solidStrokeWidth * blurLevel);

        // Example with width 10, blurLevel 2 and blurRadius 50: the stroke is 20 wide and the blur
        // is 20*50*1.8/200 = 9. blurRadius 0 or below gives 18, and 100 or more removes the blur.
        if (blurRadius < 100 && solidStrokeWidth * blurLevel > 0) {
            if (blurRadius <= 0) {
                blurPaint.setMaskFilter(new BlurMaskFilter(solidStrokeWidth * blurLevel * 1.8f / 2, BlurMaskFilter.Blur.NORMAL));
            } else {
                blurPaint.setMaskFilter(new BlurMaskFilter(solidStrokeWidth * blurLevel * (100 - blurRadius) * 1.8f / 200, BlurMaskFilter.Blur.NORMAL));

            }
        } else {
            blurPaint.setMaskFilter(null);
        }
    }

    public void initSolidPaint() {
        solidPaint = new Paint();
        solidPaint.setAntiAlias(true);
        solidPaint.setDither(true);
        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setColor(brushColor);
        solidPaint.setStrokeJoin(Paint.Join.ROUND);
        solidPaint.setStrokeCap(Paint.Cap.ROUND);
        solidPaint.setStrokeWidth(solidStrokeWidth);
        solidPaint.setAlpha((int) alpha);
    }

    public int getAlphaPaint() {
        return (int) (alpha / 2.55f);
    }

    public int getMode() {
        return mode;
    }

    private float[] matrixValues = new float[9];

    /**
     * Reading the skew along with the scale keeps the result correct under rotation. A pure scale
     * of 2 gives 2.
     */
    float getScale() {
        matrix.getValues(matrixValues);
        float sx = matrixValues[Matrix.MSCALE_X];
        float sky = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(sx * sx + sky * sky);
    }

    public int getSizeBitmap() {
        return brushSize;
    }

    public Bitmap getSourceBitmap() {
        return displayedBitmap;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getStrokeWidthSolid() {
        return solidStrokeWidth;
    }

    /**
     * This needs setBitmaps first.
     */
    public int getWidthBrush() {
        return brushBitmaps.get(0).getWidth();
    }

    /**
     * Valid only while redoList is longer than undoList. For example, undo=[A,B] and redo=[A,B,C]
     * adds C back.
     */
    public void redo() {
        int size = undoList.size();
        undoList.add(redoList.get(size));
        getLatestBitmap();
        refreshButtons();
        clearPaths();
        invalidate();
    }

    /**
     * Valid only while undoList holds more than the base entry, because getLatestBitmap then reads
     * the new last snapshot.
     */
    public void undo() {
        undoList.remove(undoList.size() - 1); // delete last
        getLatestBitmap();
        clearPaths();
        refreshButtons();
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // These paints are rebuilt every frame so alpha and strokeWidth changes apply.
        initOverlayPaint();
        initEraserPaint();

        canvas.concat(matrix);

        // The inverse is kept for onTouchEvent, which maps the next touches through it.
        matrix.invert(mInvertMatrix);

        if (selectedPath != null) {
            // Resetting to the snapshot and then drawing the full path each frame keeps
            // overlapping segments of a translucent stroke from building up alpha.
            bitmapBrushCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            bitmapBrushCanvas.drawBitmap(undoList.get(undoList.size() - 1), 0, 0, bitmapPaint);

            if (mode == 2) { // solid pen
                initSolidPaint();
                bitmapBrushCanvas.drawPath(selectedPath, solidPaint);
            } else if (mode == 3) { // dashed pen
                initDashedPaint();
                bitmapBrushCanvas.drawPath(selectedPath, dashedPaint);
            } else if (mode == 4) { // blurred glow with a white core
                bitmapBrushCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                bitmapBrushCanvas.drawBitmap(undoList.get(undoList.size() - 1), 0, 0, bitmapPaint);

                initBlurPaint();
                initSolidPaint();
                bitmapBrushCanvas.drawPath(selectedPath, blurPaint);
                solidPaint.setColor(Color.WHITE);
                bitmapBrushCanvas.drawPath(selectedPath, solidPaint);
            }
        }

        if (eraserMode && eraserPath != null) {// erase
            // The eraser draws straight onto the layer without a reset, so erased pixels stay gone
            // between frames. The outline radius is half the stroke, for example 25 for a width of
            // 50.
            bitmapBrushCanvas.drawPath(eraserPath, eraserPaint);

            overlayBrushCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            overlayBrushCanvas.drawCircle(startPoint[0], startPoint[1], strokeWidth / 2f, outlinePaint);
        }

        // ACTION_UP has already cleared the path, so the layer still holds the stroke as the
        // previous frame rendered it, and that is what gets saved.
        if (pendingSave) {
            pendingSave = false;
            saveState();
        }

        // getSourceBitmap returns this composite of the background and layer as of the latest
        // frame.
        canvasCombineAll.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvasCombineAll.drawColor(bgColor);

        canvasCombineAll.drawBitmap(bitmapCanvasLayer, 0, 0, bitmapPaint);

        canvas.drawBitmap(displayedBitmap, 0, 0, bitmapPaint);
        canvas.drawBitmap(bitmapOverlay, 0, 0, bitmapPaint);

    }

    private Point lastPanPoint = new Point();
    private PointF lastPoint;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Two or more fingers only pan and zoom. The event never reaches the drawing code below.
        if (event.getPointerCount() > 1) {// detect multi touch 2 fingers to scroll, zoom
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);

            scrollCenter[0] = (event.getX(0) + event.getX(1)) / 2;
            scrollCenter[1] = (event.getY(0) + event.getY(1)) / 2;
            return true;
        }

        // This fires on every single-finger event, including moves and up, not only when a stroke
        // begins.
        if (onBrushListener != null) onBrushListener.onStrokeStart();

        float touchX = event.getX();
        float touchY = event.getY();

        startPoint = new float[]{touchX, touchY};
        mInvertMatrix.mapPoints(startPoint);

        touchPoint = new float[]{touchX, touchY};
        mInvertMatrix.mapPoints(touchPoint);

        // needsSnapshot is set on ACTION_UP, so snapshotPoint records the first touch of each
        // later gesture.
        if (needsSnapshot) {
            snapshotPoint = new float[]{touchX, touchY};
            mInvertMatrix.mapPoints(snapshotPoint);
            needsSnapshot = false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                commitHistory();

                prevX = event.getX();
                prevY = event.getY();
                newX = prevX;
                newY = prevY;

                pointerId = event.getPointerId(0);
                lastPanPoint.set((int) touchX, (int) touchY);
                lastPoint = new PointF(touchPoint[0], touchPoint[1]);

                pendingSave = false;

                break;
            case MotionEvent.ACTION_MOVE:
                newX = event.getX();
                newY = event.getY();

                double distanceMove = (distance(prevX, prevY, newX, newY));

                // Distance is measured in screen pixels from prevX and prevY. In modes 2 to 4
                // these stay at the down point, so once the finger leaves the 5dp slop, every move
                // extends the path.
                if (distanceMove > touchSlop && !zooming) {
                    strokeStarted = true;
                    if (eraserMode) {
                        if (eraserPath == null) {
                            eraserPath = new Path();
                            eraserPath.moveTo(touchPoint[0], touchPoint[1]);
                        }// start path

                        eraserPath.lineTo(touchPoint[0], touchPoint[1]);

                    } else if (mode != 1) {
                        // draw path
                        if (selectedPath == null) {
                            // The first move starts the path at the down point. Later moves add a
                            // quadratic curve with the previous point as control and the current
                            // point as end.
                            selectedPath = new Path();// init path
                            selectedPath.moveTo(lastPoint.x, lastPoint.y);
                        } else {
                            selectedPath.quadTo(lastPoint.x, lastPoint.y, touchPoint[0], touchPoint[1]);// draw path
                        }
                        lastPoint.set(touchPoint[0], touchPoint[1]);

                    } else {
                        // brush bitmap list mode
                        distance = distance(newX, newY, prevX, prevY);

                        // Mode 1 only advances prevX and prevY, and only after the finger moves
                        // past mRemoveThresh times the current zoom scale.
                        if (brushBitmaps != null && distance > (mRemoveThresh) * getScale()) {
                            prevX = newX;
                            prevY = newY;
                        }
                    }
                }


                if (zooming) {
                    int pointerPos = event.findPointerIndex(pointerId);
                    if (pointerPos < 0) break;
                    if (pointerPos <= event.getPointerCount()) break;

                    float nx = event.getX(pointerPos);
                    float ny = event.getY(pointerPos);

                    matrix.postTranslate(nx - lastPanPoint.x, ny - lastPanPoint.y);
                    lastPanPoint.set((int) nx, (int) ny);
                }
                break;
            // Resets stroke state and, after a drawn stroke, marks a pending save, which the next
            // onDraw runs.
            case MotionEvent.ACTION_UP:
                if (!zooming) {
                    if (strokeStarted) {
                        pendingSave = true;
                    }
                }

                strokeStarted = false;
                zooming = false;
                pointerId = MotionEvent.INVALID_POINTER_ID;
                eraserPath = null;
                // The next touch event captures snapshotPoint again, and the eraser outline is
                // cleared from the overlay.
                needsSnapshot = true;
                overlayBrushCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                selectedPath = null;// clear path

                break;
        }


        invalidate();
        return true;
    }


    private Matrix mInvertMatrix, matrix;
    private float prevX;
    private float prevY;
    private float newX;
    private float newY;
    private double touchSlop;

    public void setAlphaPaint(float alphaBrush) {
        this.alpha = alphaBrush;
    }

    /**
     * originalBrushes keeps the unscaled bitmaps so each resize starts from them. The caller's own
     * list becomes brushBitmaps and is cleared and refilled in place.
     */
    public void setBitmaps(List<Bitmap> bitmapList) {
        brushBitmaps = bitmapList;

        originalBrushes = new ArrayList<>();
        for (Bitmap bitmap : brushBitmaps) {
            originalBrushes.add(bitmap);
        }
        setSizeBitmap(defaultBrushSize);
    }

    /**
     * Maps level 0 to 100 onto blurRadius 100 to 0. blurLevel truncates to 1 for every level below
     * 100 and becomes 2 at 100.
     */
    public void setBlurRadiusLight(int level) {
        blurRadius = interpolate(level, 100, 0);
        blurLevel = (int) interpolate(level, 1, 2);
    }

    public void setColor(int color) {
        this.brushColor = color;
        invalidate();
    }

    public void setColorBg(int color) {
        bgColor = color;
        invalidate();
    }

    public void setEraserMode(boolean enable) {
        eraserMode = enable;
    }

    /**
     * The caller's Matrix is stored as is. The outline width is 3dp divided by the scale so the
     * ring keeps about 3dp on screen: at density 2 and scale 2, 6/2 = 3 bitmap pixels become 6
     * screen pixels. Until this runs, outlinePaint has default settings.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;

        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()) / MatrixUtils.getScale(matrix);
        outlinePaint.setStrokeWidth(width);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);

        invalidate();
    }

    /**
     * Choosing a pen mode always turns eraser mode off.
     */
    public void setMode(int modePaint) {
        mode = modePaint;
        eraserMode = false;
    }

    public void setOnBrushListener(BrushListener listener) {
        onBrushListener = listener;
    }

    BrushListener onBrushListener;


    /**
     * brushSize keeps the requested value. Sizes below 10 scale as 15, so 5 becomes 15 and 10
     * stays 10. A 200px brush at size 50 becomes 100px, and any dimension that rounds to 0 becomes
     * 5. setBitmaps must come first.
     */
    public void setSizeBitmap(int size) {
        brushSize = size;
        size = size < 10 ? 15 : size;

        float scaleFactor = size / 100.0f;  // Tính scaleFactor
        List<Bitmap> scaledList = new ArrayList<>();

        for (Bitmap original : originalBrushes) {  // Luôn lấy từ bản gốc
            int newWidth = (int) (original.getWidth() * scaleFactor);
            int newHeight = (int) (original.getHeight() * scaleFactor);

            if (newWidth == 0 || newHeight == 0) {
                if (newWidth == 0) newWidth = 5;
                if (newHeight == 0) newHeight = 5;
            }

            Bitmap scaled = Bitmap.createScaledBitmap(original, newWidth, newHeight, false);
            scaledList.add(scaled);
        }

        brushBitmaps.clear();
        for (Bitmap b : scaledList) {
            brushBitmaps.add(b);
        }
    }


    /**
     * Only the reference changes. The layers keep the size taken from the constructor's image.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        originalImage = bitmap;

        invalidate();
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void setStrokeWidthSolid(float width) {
        solidStrokeWidth = width;
    }


    private float blurRadius;
    private int bgColor = Color.TRANSPARENT;


    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return super.onDoubleTap(event);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector reports distance as the previous position minus the current one, so
            // negating it moves the content with the fingers.
            translate(-distanceX, -distanceY);
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // zooming blocks stroke drawing in ACTION_MOVE and skips the save on ACTION_UP.
            zooming = true;// start zoom event
            scaleFactor = detector.getScaleFactor();

            // Zooming out is held once scale squared falls below minScale, at about 0.447. For
            // example, 0.4 is held because 0.4 < 0.2/0.4 = 0.5, while 0.5 may still shrink.
            if (getScale() < minScale / getScale() && scaleFactor < 1) {// less than smallest size
                scaleFactor = 1;
            }

            matrix.postScale(scaleFactor, scaleFactor, scrollCenter[0], scrollCenter[1]);
            invalidate();

            return true;
        }
    }

    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;

    public interface BrushListener {
        void onStrokeStart();
    }
}
