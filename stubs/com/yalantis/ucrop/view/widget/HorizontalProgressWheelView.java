/*
 * Stand-in for uCrop's HorizontalProgressWheelView (no registry serves uCrop): a horizontal wheel
 * of ticks that reports the start, each step and the end of a drag.
 */
package com.yalantis.ucrop.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns horizontal drags into start, step and end callbacks, passing each step's change in x and
 * the running total, and redraws evenly spaced light-gray ticks shifted by that total; this stub
 * draws no centre line or edge fading, unlike uCrop's wheel.
 */
public class HorizontalProgressWheelView extends View {
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float tickSpacing;
    private ScrollingListener scrollingListener;
    private float lastX;
    private float totalDistance;

    public HorizontalProgressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickSpacing = 8 * context.getResources().getDisplayMetrics().density;
        tickPaint.setColor(Color.LTGRAY);
        tickPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setScrollingListener(ScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (scrollingListener != null) {
                    scrollingListener.onScrollStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float delta = event.getX() - lastX;
                if (delta != 0) {
                    lastX = event.getX();
                    totalDistance += delta;
                    invalidate();
                    if (scrollingListener != null) {
                        scrollingListener.onScroll(delta, totalDistance);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollingListener != null) {
                    scrollingListener.onScrollEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float offset = totalDistance % tickSpacing;
        float top = getHeight() / 4f;
        for (float x = offset; x < getWidth(); x += tickSpacing) {
            canvas.drawLine(x, top, x, getHeight() - top, tickPaint);
        }
    }

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(float delta, float totalDistance);

        void onScrollEnd();
    }
}
