/*
 * Shows one bitmap as a sticker that the user can move, resize, rotate, flip or delete by touch.
 * All geometry lives in the inherited transformMatrix. onDraw sets it on the canvas, so the
 * bitmap, border and handles are drawn in bitmap coordinates, and refreshes inverseMatrix, which
 * ACTION_DOWN uses to map the finger into those coordinates for hit tests against bounds. The hit
 * chosen on ACTION_DOWN decides what ACTION_MOVE does until the finger lifts; each step
 * post-multiplies transformMatrix, and a ScaleGestureDetector adds pinch zoom. Colour is a
 * separate pipeline: stickerBitmap or colorBitmap is hue-shifted by GPUImage into renderedBitmap,
 * which onDraw paints and may then tint with a solid colour or gradient. An EditModeListener must
 * be set before touches arrive, since ACTION_DOWN and ACTION_UP call it without a null check.
 */
package app.gdt.watermark.feature.WSView.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.gdt.watermark.feature.WSView.HandleView;
import app.gdt.watermark.feature.WSView.transform.TextStyle;
import app.gdt.watermark.feature.signature.v.GradientItem;
import app.gdt.watermark.util.ImageUtils;

/**
 * transformMatrix, strokePaint, handleSize, toggled, drawHandles and initStrokePaint are inherited
 * from HandleView.
 */
public class StickerView extends HandleView {
    public int colorMode;
    public boolean stickerSelected;
    /**
     * Red stroke for the snap guides; the 0.5 dp width from initPaints is replaced by drawGuides
     * on every draw.
     */
    Paint borderPaint = new Paint();
    /**
     * Inverse of transformMatrix, recomputed in each onDraw; maps screen touches into bitmap
     * coordinates.
     */
    Matrix inverseMatrix;
    /**
     * The bitmap's rectangle in its own coordinates, (0, 0, width, height) after resetBounds; hit
     * tests, border and handles all use it.
     */
    RectF bounds;
    Paint maskPaint;
    /**
     * Screen position of the finger at the previous resize step, used for the distance ratio.
     */
    PointF lastTouchPoint;
    /**
     * Hit flags are decided on ACTION_DOWN and pick the ACTION_MOVE branch, checked in the order
     * bottom-right, top-left, inside.
     */
    boolean insideHit;
    jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter hueFilter;
    private Paint bitmapPaint;
    float boundLeft = 0.0f;
    float boundTop = 0.0f;
    float boundRight = 0.0f;
    float boundBottom = 0.0f;
    float hue;
    /**
     * True while a rotation is held on a right angle; it makes onDraw show the guides and is
     * cleared when the finger lifts.
     */
    boolean snapped;
    /**
     * Pinch midpoint in screen coordinates, updated whenever exactly two pointers are down.
     */
    private float pinchCenterX = 0.0f;
    private float pinchCenterY = 0.0f;
    /**
     * Scratch buffer shared by getRotation and getScale; each call overwrites it.
     */
    float[] matrixValues;
    /**
     * Edge midpoints in bitmap coordinates (top, right, bottom, left), refilled by updateHandles
     * on every draw.
     */
    float[][] handlePoints;
    ScaleGestureDetector scaleDetector;
    /**
     * Optional alternative hue source; when non-null, applyHue filters it instead of
     * stickerBitmap.
     */
    private Bitmap colorBitmap;
    boolean bottomRightHit;
    public float gradientAngle;
    /**
     * The bitmap onDraw actually paints, normally the GPUImage hue result.
     */
    public Bitmap renderedBitmap;
    jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;

    boolean topRightHit;
    boolean topLeftHit;
    boolean bottomLeftHit;
    private float lastAngle;
    private Path horizontalGuide;
    private Path verticalGuide;
    /**
     * 0 means no tint; any other ARGB value is painted through tintPaint's SRC_IN mode.
     */
    Integer colorFill;
    Paint tintPaint;
    /**
     * When non-null it overrides colorFill in onDraw.
     */
    GradientItem gradientModel;
    public int layerIndex = 0;
    public int colorPosition;
    public int gradientPosition;

    private Context context;
    /**
     * Used twice per gesture: first the finger in bitmap coordinates for hit tests, then the
     * bounds centre in screen coordinates, which is the pivot for resizing and rotation.
     */
    private float[] touchPoint;
    /**
     * Screen point of the last translation step; moved to the remaining finger on
     * ACTION_POINTER_UP.
     */
    private PointF dragStart;
    private float currentScale;
    private EditModeListener editListener;
    private boolean flipped;
    /**
     * -1 while no gesture is active.
     */
    private int activePointerId;
    /**
     * 0–255 alpha applied through bitmapPaint; at 0 the handles are not drawn.
     */
    private int bitmapAlpha;

    public Bitmap getStickerBitmap() {
        return stickerBitmap;
    }

    /**
     * renderedBitmap is rebuilt from the new bitmap via Bitmap.createBitmap without the current
     * hue; the hue shows again only after the next applyHue.
     */
    public void setBitmapSticker(Bitmap bitmap) {
        stickerBitmap = bitmap;
        renderedBitmap = Bitmap.createBitmap(bitmap);
        invalidate();
    }

    public Bitmap stickerBitmap;
    public boolean isDecoration = false;

    public interface EditModeListener {
        void onDelete(StickerView view);

        void onSelected(StickerView view);

        void onDeselected(StickerView view);

        void onActionUp();
    }

    /**
     * Scales by each step's factor around the stored pinch midpoint, so the zoom accumulates in
     * transformMatrix.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            StickerView.this.transformMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), StickerView.this.pinchCenterX, StickerView.this.pinchCenterY);
            return true;
        }
    }

    // Angle in degrees of (x1, y1) around (x2, y2), worked out per quadrant.
    public static int angleBetween(float x1, float y1, float x2, float y2) {
        // The result lies in [0, 360): each branch adds 0, 90, 180 or 270 to an arctangent between
        // 0 and 90, truncated to int. For (3,3) around (0,0) the first inner branch gives atan(1)
        // = 45; for (0,5) around (0,0) the second gives atan(0/5) + 90 = 90.
        if (x1 < x2 || y1 >= y2) {
            if (x1 > x2 && y1 >= y2) {
                return (int) Math.toDegrees(Math.atan((double) (y1 - y2) / (x1 - x2)));
            } else if (x1 <= x2 && y1 > y2) {
                float diffx = x2 - x1;
                float diffy = y1 - y2;
                return (int) Math.toDegrees(Math.atan((double) diffx / diffy)) + 90;
            } else if (x1 < x2 && y1 <= y2) {
                // (-1,0) around (0,0) gives atan(0) + 180 = 180.
                return (int) Math.toDegrees(Math.atan((double) (y2 - y1) / (x2 - x1))) + 180;
            } else {
                // Reached only when the two points coincide.
                return 0;
            }
        } else {
            // Reached when x1 >= x2 and y1 < y2; (1,-1) around (0,0) gives atan(1) + 270 = 315.
            return ((int) Math.toDegrees(Math.atan((double) (x1 - x2) / (y2 - y1)))) + 270;
        }
    }

    private void drawGuides(Canvas canvas) {
        // Padding is 0 dp, so the guides start and end exactly on the edge midpoints.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0f, getResources().getDisplayMetrics());
        float strokeWidth = ImageUtils.dpToPx(context, 2.0f) / getScale();
        borderPaint.setStrokeWidth(strokeWidth);
        this.horizontalGuide.reset();
        this.verticalGuide.reset();
        // The horizontal guide joins the left and right midpoints and the vertical one joins top
        // and bottom, forming a cross through the centre.
        this.horizontalGuide.moveTo(this.handlePoints[3][0] + padding, this.handlePoints[3][1]);
        this.horizontalGuide.lineTo(this.handlePoints[1][0] - padding, this.handlePoints[1][1]);
        this.verticalGuide.moveTo(this.handlePoints[0][0], this.handlePoints[0][1] + padding);
        this.verticalGuide.lineTo(this.handlePoints[2][0], this.handlePoints[2][1] - padding);
        canvas.drawPath(this.horizontalGuide, this.borderPaint);
        canvas.drawPath(this.verticalGuide, this.borderPaint);
    }

    private void drawBorder(Canvas canvas) {
        // Same screen-constant width as the guides; the colour is forced to white on every call.
        float strokeWidth = ImageUtils.dpToPx(context, 2.0f) / getScale();
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.strokePaint.setColor(Color.WHITE);
        canvas.drawRect(this.bounds, this.strokePaint);
    }

    public void setTextData(TextStyle textStyleData) {
    }

    /**
     * bitmap must be non-null, because its size sets bounds; context and stickerBitmap are
     * assigned before initPaints and resetBounds, which read them.
     */
    public StickerView(Context context, Bitmap bitmap) {
        super(context);
        this.colorMode = 0;
        inverseMatrix = new Matrix();
        this.insideHit = false;
        this.activePointerId = -1;
        this.snapped = false;
        this.lastAngle = 0.0f;
        this.matrixValues = new float[9];
        this.stickerSelected = false;
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.lastTouchPoint = new PointF();
        this.bitmapAlpha = 255;
        this.handlePoints = new float[4][2];
        this.horizontalGuide = new Path();
        this.verticalGuide = new Path();
        this.pinchCenterX = 0.0f;
        this.pinchCenterY = 0.0f;
        this.touchPoint = new float[2];
        this.dragStart = new PointF();
        this.currentScale = 0.0f;
        this.bitmapPaint = new Paint();
        this.hue = 0.0f;
        flipped = false;
        isDecoration = false;
        gradientModel = null;
        this.colorFill = 0;
        this.tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        layerIndex = 0;
        gradientAngle = 90f;
        this.stickerBitmap = bitmap;
        // renderedBitmap starts unfiltered; hue filtering applies only once applyHue runs.
        this.renderedBitmap = Bitmap.createBitmap(bitmap);
        this.context = context;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(context);
        hueFilter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter();
        initPaints();
        resetBounds();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setFilterBitmap(true);
    }

    private void initPaints() {
        maskPaint.setColor(Color.WHITE);
        maskPaint.setFilterBitmap(true);
        this.borderPaint.setColor(Color.RED);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(ImageUtils.dpToPx(context, 0.5f));
    }

    /**
     * Replaces bounds with a new RectF instead of mutating the old one.
     */
    private void updateBounds() {
        this.bounds = new RectF(this.boundLeft, this.boundTop, this.boundRight, this.boundBottom);
    }

    private void resetBounds() {
        this.boundLeft = 0.0f;
        this.boundTop = 0.0f;
        this.boundRight = stickerBitmap.getWidth();
        this.boundBottom = stickerBitmap.getHeight();
        updateBounds();
    }

    /**
     * Reads the angle from MSKEW_X and MSCALE_X, rounded to whole degrees between -180 and 180.
     * MSKEW_X holds minus the sine, so a postRotate of +d lowers this reading by d; the snap test
     * in onTouchEvent relies on that sign.
     */
    float getRotation(Matrix imageMatrix) {
        imageMatrix.getValues(this.matrixValues);
        return (float) Math.round(Math.atan2(this.matrixValues[1], this.matrixValues[0]) * 57.29577951308232d);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Everything below is drawn in bitmap coordinates; the inverse is taken here so the next
        // ACTION_DOWN maps touches with the matrix just drawn.
        canvas.setMatrix(this.transformMatrix);
        transformMatrix.invert(inverseMatrix);
        this.bitmapPaint.setAlpha(this.bitmapAlpha);
        // Priority is gradient, then solid colour, then the plain bitmap.
        if (this.gradientModel != null) {
            RectF src = new RectF(0.0f, 0.0f, this.renderedBitmap.getWidth(), this.renderedBitmap.getHeight());
            double radians = Math.toRadians(this.gradientAngle);
            // The gradient length is the bitmap height on both axes: at the default 90° it ends at
            // (0, height), running top to bottom, and at 0° at (height, 0); MIRROR reflects the
            // colours beyond that span.
            this.tintPaint.setShader(new LinearGradient(0.0f, 0.0f, (float) (Math.cos(radians) * src.height()), (float) (Math.sin(radians) * src.height()), this.gradientModel.startColor, this.gradientModel.endColor, Shader.TileMode.MIRROR));
            canvas.drawBitmap(this.renderedBitmap, 0.0f, 0.0f, this.bitmapPaint);
            // tintPaint uses SRC_IN, so the fill only tints pixels the bitmap has already drawn;
            // this relies on the software layer set in the constructor.
            canvas.drawRect(src, this.tintPaint);
        } else if (colorFill == 0) {
            canvas.drawBitmap(this.renderedBitmap, 0.0f, 0.0f, bitmapPaint);
        } else {
            RectF src = new RectF(0.0f, 0.0f, this.renderedBitmap.getWidth(), this.renderedBitmap.getHeight());
            canvas.drawBitmap(this.renderedBitmap, 0.0f, 0.0f, this.bitmapPaint);
            // The shader is cleared because a shader left by an earlier gradient draw would
            // override the solid colour.
            this.tintPaint.setShader(null);
            this.tintPaint.setColor(this.colorFill);
            canvas.drawRect(src, this.tintPaint);
        }
        // Handle points must be refreshed before drawGuides reads them.
        updateHandles();
        if (this.snapped) {
            drawGuides(canvas);
        }
        if (this.stickerSelected) {
            if (this.strokePaint == null) {
                initStrokePaint();
            }
            drawBorder(canvas);
        }
        // Handles are hidden when the sticker is fully transparent.
        if (stickerSelected && bitmapAlpha > 0) {
            drawHandles(canvas, bounds, transformMatrix);
        }

    }

    /**
     * Index order top, right, bottom, left; drawGuides pairs 3 with 1 and 0 with 2.
     */
    private void updateHandles() {
        this.handlePoints[0][0] = this.bounds.centerX();
        this.handlePoints[0][1] = this.bounds.top;
        this.handlePoints[1][0] = this.bounds.right;
        this.handlePoints[1][1] = this.bounds.centerY();
        this.handlePoints[2][0] = this.bounds.centerX();
        this.handlePoints[2][1] = this.bounds.bottom;
        this.handlePoints[3][0] = this.bounds.left;
        this.handlePoints[3][1] = this.bounds.centerY();
    }

    /**
     * Gives the uniform scale regardless of rotation: MSCALE_X = s·cosθ and MSKEW_Y = s·sinθ, so
     * the root is s. Scale 2 rotated 90° gives sqrt(0 + 4) = 2.
     */
    float getScale() {
        this.transformMatrix.getValues(this.matrixValues);
        return (float) Math.sqrt((this.matrixValues[0] * this.matrixValues[0]) + (this.matrixValues[3] * this.matrixValues[3]));
    }

    /**
     * x and y are in bitmap coordinates; only the inner 80% counts, using strict comparisons, so
     * with bounds 200 wide x must lie between 20 and 180, leaving the outer ring to the corner
     * handles.
     */
    public boolean isInside(float x, float y) {
        float edgeOffsetX = this.bounds.width() / 10.0f;
        float edgeOffsetY = this.bounds.height() / 10.0f;
        RectF rect = this.bounds;
        float edge = rect.left + edgeOffsetX;
        if (edge >= x || rect.right - edgeOffsetX <= x) {
            return false;
        }
        edge = rect.top + edgeOffsetY;
        if (edge >= y || rect.bottom - edgeOffsetY <= y) {
            return false;
        }
        return true;
    }

    /**
     * Compares the squared distance to the corner with the squared radius handleSize / scale,
     * turning the screen-pixel handle size into bitmap units: handleSize 40 at scale 2 gives
     * radius 20, so a tap 15 right and 10 down (225 + 100 = 325 < 400) hits.
     */
    boolean hitTopLeft(float x, float y) {
        if (((x - this.bounds.left) * (x - this.bounds.left)) + ((y - this.bounds.top) * (y - this.bounds.top)) < (this.handleSize * this.handleSize) / (getScale() * getScale())) {
            return true;
        }
        return false;
    }

    boolean hitTopRight(float x, float y) {
        if (((x - this.bounds.right) * (x - this.bounds.right)) + ((y - this.bounds.top) * (y - this.bounds.top)) < (this.handleSize * this.handleSize) / (getScale() * getScale())) {
            return true;
        }
        // Unlike hitTopLeft, a miss here clears stickerSelected; ACTION_DOWN sets it back to true
        // when any hit test passes.
        stickerSelected = false;
        return false;
    }

    boolean hitBottomLeft(float x, float y) {
        if (((x - this.bounds.left) * (x - this.bounds.left)) + ((y - this.bounds.bottom) * (y - this.bounds.bottom)) < (this.handleSize * this.handleSize) / (getScale() * getScale())) {
            return true;
        }
        stickerSelected = false;
        return false;
    }

    boolean hitBottomRight(float x, float y) {
        if (((x - this.bounds.right) * (x - this.bounds.right)) + ((y - this.bounds.bottom) * (y - this.bounds.bottom)) < (this.handleSize * this.handleSize) / (getScale() * getScale())) {
            return true;
        }
        stickerSelected = false;
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // While the inherited toggled flag is set, touches are not handled by this view.
        if (toggled) return false;
        // The detector runs before the midpoint below is updated, so onScale pivots on the
        // midpoint stored from the previous two-finger event.
        scaleDetector.onTouchEvent(motionEvent);
        if (motionEvent.getPointerCount() == 2) {
            // Fingers at (100,200) and (300,400) give a midpoint of (200,300).
            this.pinchCenterX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f;
            this.pinchCenterY = (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                insideHit = false;
                bottomRightHit = false;
                this.touchPoint[0] = x;
                this.touchPoint[1] = y;
                // Maps the touch into bitmap coordinates using the inverse computed at the last
                // draw.
                inverseMatrix.mapPoints(this.touchPoint, this.touchPoint);

                insideHit = isInside(this.touchPoint[0], this.touchPoint[1]);
                // All five tests run; misses may clear stickerSelected, which is restored below
                // when any of them hits.
                bottomRightHit = hitBottomRight(this.touchPoint[0], this.touchPoint[1]);
                topRightHit = hitTopRight(this.touchPoint[0], this.touchPoint[1]);
                topLeftHit = hitTopLeft(this.touchPoint[0], this.touchPoint[1]);
                bottomLeftHit = hitBottomLeft(this.touchPoint[0], this.touchPoint[1]);
                // The bottom-left handle deletes the sticker and returns before onSelected.
                if (bottomLeftHit) {
                    editListener.onDelete(this);
                    stickerSelected = true;
                    return true;
                }
                // Mirrors the bitmap and reruns the hue so renderedBitmap shows the mirror; the
                // tap also counts as a selecting hit.
                if (topRightHit && !flipped) {
                    flipHorizontally();
                    applyHue();
                }
                this.dragStart.set(x, y);
                this.lastTouchPoint.set(x, y);
                // From here touchPoint holds the bounds centre in screen coordinates, the pivot
                // for the rest of the gesture.
                this.touchPoint[0] = this.bounds.centerX();
                this.touchPoint[1] = this.bounds.centerY();
                this.transformMatrix.mapPoints(this.touchPoint, this.touchPoint);
                // Starting angle of the finger around the pivot, negated to match the convention
                // in ACTION_MOVE.
                this.lastAngle = -angleBetween(x, y, this.touchPoint[0], this.touchPoint[1]);
                this.activePointerId = motionEvent.getPointerId(0);
                // Returning false on ACTION_DOWN means Android delivers no further events of this
                // gesture to the view.
                if (!(this.insideHit || bottomRightHit || bottomLeftHit || topLeftHit || topRightHit)) {
                    stickerSelected = false;
                    editListener.onDeselected(this);
                    invalidate();
                    return false;
                }

                editListener.onSelected(this);
                stickerSelected = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing snapped hides the guides on the redraw at the end of this method.
                editListener.onActionUp();
                this.snapped = false;
                this.insideHit = false;
                this.activePointerId = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.bottomRightHit) {
                    // The scale step is the ratio of the finger's current and previous distances
                    // from the pivot: 100 px growing to 120 px gives 1.2.
                    float newDistance = (float) Math.sqrt(((x - this.touchPoint[0]) * (x - this.touchPoint[0])) + ((y - this.touchPoint[1]) * (y - this.touchPoint[1])));
                    float lastDistance = (float) Math.sqrt(((this.lastTouchPoint.x - this.touchPoint[0]) * (this.lastTouchPoint.x - this.touchPoint[0])) + ((this.lastTouchPoint.y - this.touchPoint[1]) * (this.lastTouchPoint.y - this.touchPoint[1])));
                    newDistance /= lastDistance;
                    // The threshold width·scale >= 5/scale equals width·scale² >= 5; a 100 px wide
                    // bitmap reaches it at a scale of about 0.224.
                    this.currentScale = getScale();

                    // Below the minimum size the sticker may only grow.
                    if ((stickerBitmap.getWidth() * this.currentScale >= 5.0f / this.currentScale) || (stickerBitmap.getWidth() * this.currentScale < 5.0f / this.currentScale && newDistance > 1.0f)) {
                        this.transformMatrix.postScale(newDistance, newDistance, this.touchPoint[0], this.touchPoint[1]);
                        this.lastTouchPoint.set(x, y);
                        this.currentScale = getScale();
                        break;
                    }
                } else if (this.topLeftHit) {
                    // Same negated-angle convention as lastAngle.
                    float newAngle = -angleBetween(x, y, this.touchPoint[0], this.touchPoint[1]);
                    float rotation = getRotation(this.transformMatrix);
                    // Already on a right angle and the finger has moved less than 4°: the sticker
                    // holds still and lastAngle is kept, so the drift accumulates until it passes
                    // 4° and breaks free.
                    if ((rotation == 0.0f || rotation == 90.0f || rotation == 180.0f || rotation == -180.0f || rotation == -90.0f) && Math.abs(this.lastAngle - newAngle) < 4.0f) {
                        this.snapped = true;
                        break;
                    } else {
                        // Snap to the nearest right angle when within 4 degrees of it.
                        if (Math.abs((rotation - this.lastAngle) + newAngle) < 4.0f) {
                            newAngle = this.lastAngle - rotation;
                            this.snapped = true;
                        } else if (Math.abs(90.0f - ((rotation - this.lastAngle) + newAngle)) < 4.0f) {
                            newAngle = (this.lastAngle + 90.0f) - rotation;
                            this.snapped = true;
                        } else if (Math.abs(180.0f - ((rotation - this.lastAngle) + newAngle)) < 4.0f) {
                            newAngle = (this.lastAngle + 180.0f) - rotation;
                            this.snapped = true;
                        } else if (Math.abs(-180.0f - ((rotation - this.lastAngle) + newAngle)) < 4.0f) {
                            newAngle = (this.lastAngle + -180.0f) - rotation;
                            this.snapped = true;
                        } else if (Math.abs(-90.0f - ((rotation - this.lastAngle) + newAngle)) < 4.0f) {
                            newAngle = (this.lastAngle + -90.0f) - rotation;
                            this.snapped = true;
                        } else {
                            this.snapped = false;
                        }
                        // Rotates by the change in finger angle around the pivot.
                        this.transformMatrix.postRotate(this.lastAngle - newAngle, this.touchPoint[0], this.touchPoint[1]);
                        this.lastAngle = newAngle;
                        break;
                    }
                } else if (this.insideHit) {
                    float newX = motionEvent.getX();
                    float newY = motionEvent.getY();
                    // The translation is in screen coordinates, so the sticker follows the finger
                    // whatever its rotation or scale.
                    this.transformMatrix.postTranslate(newX - this.dragStart.x, newY - this.dragStart.y);
                    this.dragStart.set(newX, newY);
                    break;
                }
            case MotionEvent.ACTION_POINTER_UP:
                // Hand the drag over to the other pointer when the active one lifts.
                int pointerIndex = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                // Only indices 0 and 1 are considered for the handover; the range check guards
                // against a single remaining pointer.
                if (motionEvent.getPointerId(pointerIndex) == this.activePointerId) {
                    if (pointerIndex == 0) {
                        pointerIndex = 1;
                    } else {
                        pointerIndex = 0;
                    }
                    if (pointerIndex >= 0 && pointerIndex < motionEvent.getPointerCount()) {
                        // Resetting dragStart to the remaining finger makes the next translation
                        // measure from where that finger actually is.
                        this.dragStart.set(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex));
                        this.activePointerId = motionEvent.getPointerId(pointerIndex);
                        break;
                    }
                }
                break;
            default:
                break;
        }
        // Every handled event ends with a redraw.
        invalidate();
        return true;
    }

    /**
     * Screen-space offset in pixels, applied after the current transform.
     */
    public void translateX(int deltaX) {
        this.transformMatrix.postTranslate(deltaX, 0.0f);
        invalidate();
    }

    public void translateY(int deltaY) {
        this.transformMatrix.postTranslate(0.0f, deltaY);
        invalidate();
    }

    public Matrix getCanvasMatrix() {
        return this.transformMatrix;
    }

    /**
     * Stores the caller's Matrix object itself without invalidating; inverseMatrix and the screen
     * follow it only at the next onDraw.
     */
    public void setCanvasMatrix(Matrix canvasMatrix) {
        this.transformMatrix = canvasMatrix;
    }

    /**
     * postConcat applies m after the current transform, that is, in screen space.
     */
    public void setMatrixOffRoot(Matrix m) {
        this.transformMatrix.postConcat(m);
        invalidate();
    }

    // Mirrors the sticker horizontally.
    private void flipHorizontally() {
        // The mirrored bitmap keeps the source's size and config.
        Bitmap flippedBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
        Canvas canvas = new Canvas(flippedBitmap);
        Matrix matrix = new Matrix();
        // scale(-1, 1) about the integer centre maps x to 2·pivot - x; with width 200 the pivot is
        // 100, so x = 30 lands at 170.
        matrix.postScale(-1.0f, 1.0f, flippedBitmap.getWidth() / 2, flippedBitmap.getHeight() / 2);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(stickerBitmap, 0.0f, 0.0f, null);
        // renderedBitmap is unchanged until applyHue runs, which onTouchEvent calls right after
        // the flip.
        stickerBitmap = flippedBitmap;
        // When a colour bitmap exists, the canvas is moved to a new bitmap with the same mirror,
        // so colorBitmap becomes a copy of its mirrored image.
        if (this.colorBitmap != null) {
            canvas.setBitmap(flippedBitmap = Bitmap.createBitmap(flippedBitmap.getWidth(), flippedBitmap.getHeight(), flippedBitmap.getConfig()));
            canvas.setMatrix(matrix);
            canvas.drawBitmap(this.colorBitmap, 0.0f, 0.0f, null);
            this.colorBitmap = Bitmap.createBitmap(flippedBitmap);
        }
        invalidate();
    }

    /**
     * Does not invalidate by itself; setHue, setBitmapColor and onTouchEvent redraw afterwards.
     */
    public void applyHue() {
        Bitmap bitmap = this.colorBitmap;
        if (bitmap == null) {
            bitmap = this.stickerBitmap;
        }
        gpuImage.setImage(bitmap);
        // hue is treated as 0–100 progress mapped to 0–360 degrees, so 50 becomes 180.
        hueFilter.setHue(interpolate((int) hue, 0.0f, 360.0f));
        gpuImage.setFilter(hueFilter);
        // renderedBitmap is replaced by the GPUImage output, which onDraw paints from now on.
        renderedBitmap = gpuImage.getBitmapWithFilterApplied();
    }

    /**
     * Linear map from 0–100 progress onto min..max; progress 25 over 0..360 gives 90.
     */
    public float interpolate(int progress, float min, float max) {
        return ((max - min) * progress) / 100.0f + min;
    }

    public int getHueValues() {
        return (int) this.hue;
    }

    public void setHue(int hue) {
        this.hue = hue;
        applyHue();
        invalidate();
    }

    public int getBitmapAlpha() {
        return this.bitmapAlpha;
    }

    public EditModeListener getEditModeListener() {
        return editListener;
    }

    public void setEditModeListener(EditModeListener editModeListener) {
        editListener = editModeListener;
    }

    /**
     * Passing null makes applyHue fall back to stickerBitmap.
     */
    public void setBitmapColor(Bitmap bitmap) {
        this.colorBitmap = bitmap;
        applyHue();
        invalidate();
    }

    public void setBitmapAlpha(int alpha) {
        this.bitmapAlpha = alpha;
        invalidate();
    }

    public int getColorFill() {
        return this.colorFill;
    }

    /**
     * Clears the gradient and colorMode so the solid colour takes effect; 0 removes the tint.
     */
    public void setColorFill(int color) {
        this.colorFill = color;
        gradientModel = null;
        colorMode = 0;
        invalidate();
    }

    /**
     * Leaves colorFill untouched; the gradient wins in onDraw as long as it is non-null.
     */
    public void setGradientModel(GradientItem data) {
        this.gradientModel = data;
        invalidate();
    }
}
