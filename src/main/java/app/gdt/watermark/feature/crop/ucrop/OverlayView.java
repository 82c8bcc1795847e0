/*
 * Draws a crop frame over the image beneath it: the outside is dimmed, the frame gets a 3x3 grid,
 * and in mode 1 it also gets draggable corner handles. The frame is the largest rect of the target
 * ratio inside the padding; a ratio set before the first layout is held back and applied in
 * onLayout. Each new frame, whether from a ratio change or from the end of a corner drag, goes to
 * overlayViewChangeListener as the live cropViewRect, not a copy.
 */
package app.gdt.watermark.feature.crop.ucrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame drawn over the image: the outside is dimmed, the frame has a 3x3 grid. In
 * free-style mode (1) its corners can be dragged; otherwise (0) it keeps the target ratio.
 */
public class OverlayView extends View {
    /**
     * Frame in this view's coordinates, padding included; it stays empty until a ratio has been
     * applied after layout.
     */
    private final RectF cropViewRect = new RectF();
    private final RectF tempRect = new RectF();
    /**
     * Content size inside the padding. It is zero until the first changed layout, and
     * setTargetAspectRatio checks it to tell whether it can place the frame yet.
     */
    private int thisWidth, thisHeight;
    private float targetAspectRatio;
    private boolean shouldSetupCropBounds;
    private int freestyleCropMode;
    private int currentTouchCornerIndex = -1;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both are in pixels: at density 2, a corner catches touches within 60 px, and a dragged frame
     * stays at least 200 px on each side.
     */
    private final float touchThreshold, cropRectMinSize;
    OverlayViewChangeListener overlayViewChangeListener;

    interface OverlayViewChangeListener {
        void onCropRectUpdated(RectF cropRect);
    }

    public OverlayView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchThreshold = 30 * density;
        cropRectMinSize = 100 * density;
        dimPaint.setColor(0x8C000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        gridPaint.setColor(0x80FFFFFF);
        gridPaint.setStrokeWidth(density);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(8 * density);
        cornerPaint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public RectF getCropViewRect() {
        return cropViewRect;
    }

    public void setFreestyleCropMode(int freestyleCropMode) {
        this.freestyleCropMode = freestyleCropMode;
        invalidate();
    }

    /**
     * Sets the largest frame of this width/height ratio inside the padding and passes it on.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        // Before layout the content size is unknown, so the ratio is stored and
        // shouldSetupCropBounds makes onLayout call this method again.
        if (thisWidth > 0) {
            // For content 300x400 with padding 16 and ratio 1, a height of 300 fits, so the frame
            // becomes (16, 66, 316, 366) with 50 px left above and below.
            GestureCropImageView.fitRect(cropViewRect, targetAspectRatio, thisWidth, thisHeight, getPaddingLeft(), getPaddingTop());
            if (overlayViewChangeListener != null) {
                overlayViewChangeListener.onCropRectUpdated(cropViewRect);
            }
            invalidate();
        } else {
            shouldSetupCropBounds = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            thisWidth = right - left - getPaddingLeft() - getPaddingRight();
            thisHeight = bottom - top - getPaddingTop() - getPaddingBottom();
            if (shouldSetupCropBounds) {
                shouldSetupCropBounds = false;
                setTargetAspectRatio(targetAspectRatio);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF r = cropViewRect;
        canvas.drawRect(0, 0, getWidth(), r.top, dimPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dimPaint);
        for (int i = 1; i < 3; i++) {
            // i = 1 and 2 give the two inner grid lines; a frame running from x 16 to 316 gets
            // vertical lines at 116 and 216.
            float x = r.left + r.width() * i / 3, y = r.top + r.height() * i / 3;
            canvas.drawLine(x, r.top, x, r.bottom, gridPaint);
            canvas.drawLine(r.left, y, r.right, y, gridPaint);
        }
        canvas.drawRect(r, framePaint);
        if (freestyleCropMode == 1) {
            canvas.drawPoints(new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom}, cornerPaint);
        }
    }

    /**
     * In free-style mode a corner near the touch follows the finger (kept inside the padding and
     * no smaller than the minimum size); on release the new frame is passed on. Other touches go
     * to the image below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on down when there is no frame or the mode is not free-style lets the
        // touch reach the image underneath.
        if (cropViewRect.isEmpty() || freestyleCropMode != 1) {
            return false;
        }
        float x = Math.min(Math.max(event.getX(), getPaddingLeft()), getWidth() - getPaddingRight());
        float y = Math.min(Math.max(event.getY(), getPaddingTop()), getHeight() - getPaddingBottom());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentTouchCornerIndex = getCurrentTouchIndex(x, y);
                // The down is claimed only near a corner, which leaves drags elsewhere to the
                // image. Once a down is claimed, the following move and up events come here.
                return currentTouchCornerIndex != -1;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && currentTouchCornerIndex != -1) {
                    updateCropViewRect(x, y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The frame is reported only on release, so the image re-fits once per drag rather
                // than on every move.
                currentTouchCornerIndex = -1;
                if (overlayViewChangeListener != null) {
                    overlayViewChangeListener.onCropRectUpdated(cropViewRect);
                }
                break;
        }
        return false;
    }

    /**
     * 0 = top left, 1 = top right, 2 = bottom right, 3 = bottom left, -1 = no corner near.
     */
    private int getCurrentTouchIndex(float x, float y) {
        RectF r = cropViewRect;
        float[] corners = {r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
        int closest = -1;
        double closestDistance = touchThreshold;
        // Walks the four x,y pairs and keeps the nearest corner closer than the threshold. With a
        // 60 px threshold, a touch 20 px from the top-left and 50 px from the top-right picks 0.
        for (int i = 0; i < 8; i += 2) {
            double distance = Math.hypot(x - corners[i], y - corners[i + 1]);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = i / 2;
            }
        }
        return closest;
    }

    private void updateCropViewRect(float x, float y) {
        RectF r = cropViewRect;
        switch (currentTouchCornerIndex) {
            case 0:
                tempRect.set(x, y, r.right, r.bottom);
                break;
            case 1:
                tempRect.set(r.left, y, x, r.bottom);
                break;
            case 2:
                tempRect.set(r.left, r.top, x, y);
                break;
            case 3:
                tempRect.set(x, r.top, r.right, y);
                break;
        }
        // Width and height are accepted separately. With a 200 px minimum, a drag that would make
        // the frame 150 px wide keeps the old left and right but can still move the top or bottom.
        // A finger past the opposite edge gives a negative size, which also fails, so the frame
        // never turns inside out.
        boolean changeWidth = tempRect.width() >= cropRectMinSize;
        boolean changeHeight = tempRect.height() >= cropRectMinSize;
        r.set(changeWidth ? tempRect.left : r.left, changeHeight ? tempRect.top : r.top,
                changeWidth ? tempRect.right : r.right, changeHeight ? tempRect.bottom : r.bottom);
        invalidate();
    }
}
