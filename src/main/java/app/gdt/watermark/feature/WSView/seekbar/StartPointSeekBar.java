/*
 * Custom view that draws a horizontal track, a highlighted segment from zero to the thumb, and a
 * round thumb, for a double value kept within [min, max]. Touch positions are mapped onto the
 * range through the same inset geometry that valueToX uses for drawing, so the thumb sits under
 * the finger. The listener is called in touch order: start on down, a rounded value on every down
 * and move, and stop on up or cancel. setProgress and setRange change the value without calling
 * it.
 */
package app.gdt.watermark.feature.WSView.seekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar centred on zero: the value runs from min to max, and the part between zero and
 * the thumb is highlighted. The value is reported as it is, not as a 0..100 progress.
 */
public class StartPointSeekBar extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The defaults give a range that is symmetric around zero; every setter and touch tracking
     * keep value inside the current range.
     */
    private double min = -100;
    private double max = 100;
    private double value = 0;
    private OnSeekBarChangeListener listener;

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2 * density);
        activePaint.setColor(Color.WHITE);
        activePaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(StartPointSeekBar bar);

        void onProgressChanged(StartPointSeekBar bar, long value);

        void onStopTrackingTouch(StartPointSeekBar bar);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setRange(double min, double max) {
        this.min = min;
        this.max = max;
        // Rounds the current value to a whole number and clamps it into the new range; for
        // example, a value of 80 becomes 50 after setRange(-50, 50).
        setProgress((int) Math.round(value));
    }

    public int getProgress() {
        return (int) Math.round(value);
    }

    /**
     * Moves the thumb without calling the listener; the value is kept within the range.
     */
    public void setProgress(int progress) {
        value = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    /**
     * The thumb radius is a quarter of the height, so the thumb is half as tall as the view. The
     * track is inset by this radius at both ends so the thumb never overhangs an edge.
     */
    private float radius() {
        return getHeight() / 4f;
    }

    private float valueToX(double v) {
        float r = radius();
        // Linear map from value to x. With width 220 and height 40, r is 10 and the track spans
        // 10..210, so for the range -100..100 a value of 0 lands at 10 + 0.5 * 200 = 110.
        return (float) (r + (v - min) / (max - min) * (getWidth() - 2 * r));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float r = radius();
        canvas.drawLine(r, y, getWidth() - r, y, linePaint);
        // Zero is clamped into the range first, so for a range of 10..50 the highlight starts at
        // the left end of the track rather than off it.
        canvas.drawLine(valueToX(Math.max(min, Math.min(max, 0))), y, valueToX(value), y, activePaint);
        canvas.drawCircle(valueToX(value), y, r, thumbPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                trackTouch(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        // Consuming every event while enabled keeps the follow-up move and up events coming to
        // this view.
        return true;
    }

    private void trackTouch(float x) {
        float r = radius();
        // Inverse of valueToX. In the 220x40 example, x = 160 gives fraction 0.75 and value -100 +
        // 0.75 * 200 = 50. Touches past either end are clamped to min or max.
        double fraction = (x - r) / (getWidth() - 2 * r);
        value = Math.max(min, Math.min(max, min + fraction * (max - min)));
        invalidate();
        if (listener != null) listener.onProgressChanged(this, Math.round(value));
    }
}
