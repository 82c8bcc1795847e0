/*
 * Draws an editable text watermark over an image and turns touches into changes of
 * transformMatrix. One-finger drags in the body translate it, and dragging the bottom-right handle
 * scales and rotates it around the frame centre, snapping to right angles. Two-finger gestures
 * pinch-scale and pan through the Android detectors. Touches are mapped back through
 * inverseMatrix, which onDraw refreshes each frame, so hit tests compare against the untransformed
 * frame. While selected it draws a translucent border, screen-space handles and, when snapped, a
 * red cross; a registered TextListener hears selection, movement and touch-up events.
 */
package app.gdt.watermark.feature.WSView.transform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.gdt.watermark.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import static java.lang.Math.abs;

public class TransformOverlay extends TextWatermarkView {
    public TransformOverlay(Context context, TextStyle style) {
        super(context, style);
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.gestureDetector = new GestureDetector(context, new GestureListener());
    }
    /**
     * Set on ACTION_DOWN when the touch hits the bottom-right handle; it routes single-finger
     * moves to the scale-and-rotate branch instead of dragging.
     */
    private boolean rotatingScale;
    private boolean topRightPressed;
    private boolean topLeftPressed;
    private boolean dragging;
    private int pointerId;
    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    TextListener textListener;
    private Matrix inverseMatrix = new Matrix();
    private float[] matrixValues = new float[9];
    /**
     * Reused scratch pair: on ACTION_DOWN it first holds the touch in frame coordinates for hit
     * tests, then the frame centre in screen coordinates, which ACTION_MOVE uses as the scale and
     * rotation pivot.
     */
    private float[] touchPoint = new float[2];
    PointF lastScalePoint = new PointF();
    /**
     * Screen-space frame centre captured on ACTION_DOWN; the pinch listener scales around it
     * rather than around the fingers' focus point.
     */
    private float pivotX = 0;
    private float pivotY = 0;
    private PointF lastDragPoint = new PointF();
    /**
     * Negated finger angle around the centre at the last applied rotation; the difference between
     * it and the new finger angle is the rotation to post.
     */
    private float rotationAngle = 0;
    private boolean multiTouch = false;
    /**
     * True while the rotation is held on a right angle; it gates drawing of the snap cross and is
     * cleared on touch-up.
     */
    private boolean snapped = false;

    private Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path horizontalPath = new Path();
    private Path verticalPath = new Path();

    /**
     * Returns the angle in degrees of (x1, y1) around (x2, y2) in screen coordinates.
     */
    public static int angleBetween(float x1, float y1, float x2, float y2) {
        // Angles run clockwise on screen from the +x direction: a point to the right gives 0,
        // below gives 90, left 180 and above 270. For example, 10 right and 10 up gives 270 + 45 =
        // 315; the atan part is truncated to whole degrees.
        if (x1 >= x2 && y1 < y2) return 270 + (int) Math.toDegrees(Math.atan((x1 - x2) / (double) (y2 - y1)));
        if (x1 > x2 && y1 >= y2) return (int) Math.toDegrees(Math.atan((y1 - y2) / (double) (x1 - x2)));
        if (x1 <= x2 && y1 > y2) return 90 + (int) Math.toDegrees(Math.atan((x2 - x1) / (double) (y1 - y2)));
        if (!(x1 >= x2) && !(y1 > y2)) return 180 + (int) Math.toDegrees(Math.atan((y2 - y1) / (double) (x2 - x1)));
        else return 0;
    }

    private void drawSnapCross(Canvas canvas) {
        // The four midpoints of the frame edges, in frame coordinates; the canvas already carries
        // transformMatrix, so the cross rotates and scales with the overlay.
        Float[][] coords = new Float[4][2];
        coords[0][0] = frame.centerX();
        coords[0][1] = frame.top;
        coords[1][0] = frame.right;
        coords[1][1] = frame.centerY();
        coords[2][0] = frame.centerX();
        coords[2][1] = frame.bottom;
        coords[3][0] = frame.left;
        coords[3][1] = frame.centerY();

        // This converts 0 dp, so the lines run from edge to edge of the frame.
        float d = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());

        // Dividing by the overlay's scale cancels the canvas scaling, so the line stays about 2 dp
        // wide on screen at any zoom.
        float strokeWidth = ImageUtils.dpToPx(this.context,2) / getScale();
        crossPaint.setColor(Color.RED);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(strokeWidth);

        horizontalPath.reset();
        verticalPath.reset();
        horizontalPath.moveTo(coords[3][0] + d, coords[3][1]);
        horizontalPath.lineTo(coords[1][0] - d, coords[1][1]);
        verticalPath.moveTo(coords[0][0], coords[0][1] + d);
        verticalPath.lineTo(coords[2][0], coords[2][1] - d);
        canvas.drawPath(horizontalPath, crossPaint);
        canvas.drawPath(verticalPath, crossPaint);
    }

    private void drawBorder(Canvas canvas) {
        if (strokePaint == null) {
            initStrokePaint();
        }
        strokePaint.setStyle(Paint.Style.FILL);
        // setColor resets alpha, so setAlpha must come after it to get the translucent fill.
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAlpha(60);
        canvas.drawRect(this.frame, strokePaint);

        float strokeWidth = ImageUtils.dpToPx(this.context,2) / getScale();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Restores full opacity for the outline after the translucent fill pass, since the same
        // paint is reused for both.
        strokePaint.setAlpha(255);

        canvas.drawRect(this.frame, strokePaint);
    }

    private void translateBy(float dx, float dy) {
        this.transformMatrix.postTranslate(dx, dy);
        this.invalidate();
    }

    float getRotation(Matrix matrix) {
        // For a uniform scale s and a postRotate of t degrees, entry 0 is s·cos t and entry 1
        // (MSKEW_X) is -s·sin t, so the result is -t rounded to whole degrees in the range -180 to
        // 180; the scale cancels out.
        matrix.getValues(matrixValues);
        float x = matrixValues[0];
        float y = matrixValues[1];
        return Math.round(Math.atan2(y, x) * (180 / Math.PI));
    }

    /**
     * @param deltaX - the distance in x to move the overlay view.
     */

    public void translateX(int deltaX) {
        transformMatrix.postTranslate(deltaX, 0);
        invalidate();
    }

    /**
     * @param deltaY - the distance in y to move the overlay view.
     */

    public void translateY(int deltaY) {
        transformMatrix.postTranslate(0, deltaY);
        invalidate();
    }


    @Override
    protected void drawHandles(Canvas canvas, RectF frame, Matrix hostMatrix) {
        // The corners are mapped to screen coordinates so the handles can be drawn at a fixed
        // pixel size regardless of the overlay's scale or rotation.
        List<float[]> pts = new ArrayList<>();
        pts.add(new float[]{frame.right, frame.bottom});
        pts.add(new float[]{frame.left, frame.top});
        pts.add(new float[]{frame.right, frame.top});
        pts.add(new float[]{frame.left, frame.bottom});
        for (float[] pt : pts) {
            hostMatrix.mapPoints(pt);
        }
        // Clearing the matrix means the circles of radius handleSize and the icons are drawn in
        // raw screen pixels.
        canvas.setMatrix(null);
        // The top-left corner gets the delete icon and the bottom-right corner the scale icon.
        canvas.drawCircle(pts.get(1)[0], pts.get(1)[1], handleSize, fillPaint);
        canvas.drawBitmap(deleteIcon, pts.get(1)[0] - handleSize / 2, pts.get(1)[1] - handleSize / 2, null);
        canvas.drawCircle(pts.get(0)[0], pts.get(0)[1], handleSize, fillPaint);
        canvas.drawBitmap(scaleIcon, pts.get(0)[0] - handleSize / 2, pts.get(0)[1] - handleSize / 2, null);
    }

    boolean isOnTopRightHandle(float x, float y) {
        // Point and frame are both in frame coordinates, so the screen radius handleSize is
        // divided by the scale; the hit area then matches the drawn circle. The test is strict: a
        // point exactly at the radius misses.
        return !((x - frame.right) * (x - frame.right) + (y - frame.top) * (y - frame.top) >= this.handleSize * this.handleSize / (getScale() * getScale()));
    }

    boolean isOnTopLeftHandle(float x, float y) {
        return !((x - frame.left) * (x - frame.left) + (y - frame.top) * (y - frame.top) >= this.handleSize * this.handleSize / (getScale() * getScale()));
    }

    boolean isOnBottomRightHandle(float x, float y) {
        return !((x - frame.right) * (x - frame.right) + (y - frame.bottom) * (y - frame.bottom) >= this.handleSize * this.handleSize / (getScale() * getScale()));
    }

    public boolean isInsideBody(float x, float y) {
        // A 10% margin on each side is excluded so corner touches reach the handles; for a 200 by
        // 100 frame the body is x strictly between left+20 and right-20 and y strictly between
        // top+10 and bottom-10.
        float dx = frame.width() / 10;
        float dy = frame.height() / 10;
        return !(x <= frame.left + dx || x >= frame.right - dx || y <= frame.top + dy || y >= frame.bottom - dy);
    }

    /**
     * @return Returns the current matrix of the overlay view.
     */

    public Matrix getCanvasMatrix() {
        // Returns the live matrix, so callers that modify it move the overlay directly.
        return transformMatrix;
    }

    float getScale() {
        transformMatrix.getValues(matrixValues);
        float a = matrixValues[Matrix.MSCALE_X];
        float b = matrixValues[Matrix.MSKEW_Y];
        // MSCALE_X and MSKEW_Y are s·cos t and s·sin t for a rotation t with uniform scale s, so
        // this recovers s; for example, scale 2 at 30 degrees gives sqrt(1.732² + 1²) = 2.
        return (float) Math.sqrt(a * a + b * b);
    }

    /**
     * Returns the text listener registered
     */

    public TextListener getTextListener() {
        return textListener;
    }

    public RectF getTouchRect() {
        // The rectangle is in untransformed frame coordinates, not on-screen coordinates.
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Refreshes the inverse used by the next ACTION_DOWN; if the matrix is singular,
            // invert returns false and the previous inverse is kept.
            transformMatrix.invert(inverseMatrix);
            canvas.setMatrix(transformMatrix);
            if (selected) {
                drawBorder(canvas);
                drawHandles(canvas, this.frame, transformMatrix);
            }
            // drawHandles leaves the matrix cleared, and the parent draws with no matrix set, so
            // the transform is restored afterwards for the snap cross.
            canvas.setMatrix(null);
            super.onDraw(canvas);
            canvas.setMatrix(transformMatrix);
            if (this.snapped && selected) {
                drawSnapCross(canvas);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while toggled leaves the whole gesture to other views.
        if (toggled) return false;
        // Once a second pointer appears, multiTouch stays true until ACTION_UP or ACTION_CANCEL.
        // The detectors then handle the rest of the gesture and the single-finger move branch is
        // skipped, even after one finger lifts.
        if (event.getPointerCount() == 2 || multiTouch) {
            multiTouch = true;
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                rotatingScale = false;
                touchPoint[0] = x;
                touchPoint[1] = y;
                // Hit tests work in frame coordinates, so the raw touch is taken back through the
                // inverse matrix.
                inverseMatrix.mapPoints(touchPoint, touchPoint);
                dragging = isInsideBody(touchPoint[0], touchPoint[1]);
                rotatingScale = isOnBottomRightHandle(touchPoint[0], touchPoint[1]);
                topRightPressed = isOnTopRightHandle(touchPoint[0], touchPoint[1]);
                topLeftPressed = isOnTopLeftHandle(touchPoint[0], touchPoint[1]);
                if (topLeftPressed && textListener != null)
                    textListener.onTopLeftHandlePressed(this);
                lastDragPoint.set(x, y);
                lastScalePoint.set(x, y);
                touchPoint[0] = frame.centerX();
                touchPoint[1] = frame.centerY();
                transformMatrix.mapPoints(touchPoint, touchPoint);
                pivotX = touchPoint[0];
                pivotY = touchPoint[1];
                rotationAngle = -angleBetween(x, y, touchPoint[0], touchPoint[1]);
                pointerId = event.getPointerId(0);
                // A touch that hits neither the body, the bottom-right handle nor a top handle
                // deselects, including the 10% margin band between handles. Returning false from
                // ACTION_DOWN means this view receives no further events of the gesture.
                if (!dragging && !rotatingScale) {
                    if (!topLeftPressed && !topRightPressed) {
                        selected = false;
                        if (textListener != null)
                            textListener.onDeselected(this);
                        invalidate();
                        return false;
                    }
                }
                // The listener is told before selected is set, so at that moment selected still
                // reads its previous value.
                if (textListener != null)
                    textListener.onSelected(this);
                selected = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!multiTouch) {
                    if (textListener != null)
                        textListener.onMove(false);
                    if (rotatingScale) {
                        float length = (float) Math.sqrt((x - touchPoint[0]) * (x - touchPoint[0]) + (y - touchPoint[1]) * (y - touchPoint[1]));
                        float lastLength = (float) Math.sqrt((lastScalePoint.x - touchPoint[0]) *
                                (lastScalePoint.x - touchPoint[0]) + (lastScalePoint.y - touchPoint[1]) * (lastScalePoint.y - touchPoint[1]));
                        // Scales by the ratio of the finger's current to previous distance from
                        // the centre; for example, moving from 100 px to 120 px away gives a
                        // factor of 1.2 around the centre.
                        float scaleBy = length / lastLength;
                        transformMatrix.postScale(scaleBy, scaleBy, touchPoint[0], touchPoint[1]);
                        lastScalePoint.set(x, y);
                        float angle = -angleBetween(x, y, touchPoint[0], touchPoint[1]);
                        float currentAngle = getRotation(transformMatrix);
                        // Snap the rotation to multiples of 90 degrees within a 4 degree tolerance
                        if ((currentAngle == 0 || currentAngle == 90 || currentAngle == 180 || currentAngle == -180 || currentAngle == -90) &&
                                (abs(rotationAngle - angle) < 4)) {
                            snapped = true;
                        } else {
                            // Here rotation is currentAngle plus the pending change (angle -
                            // rotationAngle). Each branch tests whether that total falls within 4
                            // degrees of 0, 90, 180, -180 or -90, and if so rewrites angle so the
                            // rotation below lands exactly on that value. For example, a rotation of 85
                            // with a 3 degree pending change gives 88, which is within 4 of 90, so
                            // the overlay rotates by 5 to reach 90.
                            if (abs(currentAngle - rotationAngle + angle) < 4) {
                                angle = rotationAngle - currentAngle;
                                snapped = true;
                            } else {
                                if (abs(90 - (currentAngle - rotationAngle + angle)) < 4) {
                                    angle = rotationAngle + 90 - currentAngle;
                                    snapped = true;
                                } else {
                                    if (abs(180 - (currentAngle - rotationAngle + angle)) < 4) {
                                        angle = rotationAngle + 180 - currentAngle;
                                        snapped = true;
                                    } else {
                                        if (abs(-180 - (currentAngle - rotationAngle + angle)) < 4) {
                                            angle = rotationAngle + -180 - currentAngle;
                                            snapped = true;
                                        } else {
                                            if (abs(-90 - (currentAngle - rotationAngle + angle)) < 4) {
                                                angle = rotationAngle + -90 - currentAngle;
                                                snapped = true;
                                            } else {
                                                snapped = false;
                                            }
                                        }
                                    }
                                }
                            }
                            // Since both values are negated finger angles, this posts the
                            // clockwise change in the finger's angle around the centre, so the
                            // overlay turns with the finger.
                            transformMatrix.postRotate(rotationAngle - angle, touchPoint[0], touchPoint[1]);
                            rotationAngle = angle;
                        }
                    } else {
                        if (this.dragging) {
                            // Follows the finger that started the gesture by id rather than index
                            // 0, and skips the move if that pointer is no longer present.
                            int pointerIndex = event.findPointerIndex(pointerId);
                            if (pointerIndex < 0 || pointerIndex >= event.getPointerCount())
                                break;
                            x = event.getX(pointerIndex);
                            y = event.getY(pointerIndex);
                            transformMatrix.postTranslate(x - lastDragPoint.x, y - lastDragPoint.y);
                            lastDragPoint.set(x, y);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ending the gesture re-enables the single-finger branch and clears the snap so
                // the cross disappears.
                multiTouch = false;
                if (textListener != null)
                    textListener.onTouchUp();
                dragging = false;
                pointerId = -1;
                snapped = false;
                break;
        }
        this.invalidate();
        return true;
    }

    /**
     * @param matrix - sets the new current matrix for the overlay view.
     */

    public void setCanvasMatrix(Matrix matrix) {
        // Stores the given matrix itself, so later touch handling changes the caller's object too.
        this.transformMatrix = matrix;
        this.invalidate();
    }

    /**
     * @param listener - registers the new TextListener for this overlay view.
     */

    public void setTextListener(TextListener listener) {
        this.textListener = listener;
    }

    /**
     * Listens to selection and touch events of the overlay view.
     */
    public interface TextListener {
        /**
         * Fired on ACTION_UP and ACTION_CANCEL.
         */
        void onTouchUp();

        /**
         * Fired when ACTION_DOWN lands outside the body and every handle.
         */
        void onDeselected(TransformOverlay overlay);

        /**
         * Fired with false on every single-finger ACTION_MOVE, before any scaling, rotation or
         * drag is applied.
         */
        void onMove(boolean value);

        void onSelected(TransformOverlay overlay);

        /**
         * Fired on ACTION_DOWN within the top-left handle radius, before onSelected.
         */
        void onTopLeftHandlePressed(TransformOverlay overlay);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // getScaleFactor is relative to the previous scale event, so posting it compounds into
            // the total scale.
            transformMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
            invalidate();
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // onScroll distances are previous position minus current, so they are negated to move
            // the overlay with the fingers.
            translateBy(-distanceX, -distanceY);
            return true;
        }
    }
}
