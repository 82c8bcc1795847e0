/*
 * Draws one anti-aliased filled circle, red until setColor or setColorBackground changes the paint
 * colour. onSizeChanged records the width and the smaller side, and onDraw uses them so the circle
 * is as large as fits, touching the top edge and centred horizontally.
 */
package app.gdt.watermark.feature.WSView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private Paint paint;
    private int diameter;
    private int viewWidth;

    public CircleView(Context context) {
        super(context);
        initPaint();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centre x is half the width but centre y is half the diameter, so a 100×60 view gives
        // diameter 60 and a circle at (50, 30) with radius 30; before any size change the radius
        // is 0.
        int cx = viewWidth / 2, cy = diameter / 2, radius = diameter / 2;
        canvas.drawCircle(cx, cy, radius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        diameter = h;
        viewWidth = w;
        diameter = Math.min(diameter, viewWidth);
    }

    public void setColor(int color) {
        if (paint != null) {
            paint.setColor(color);
            invalidate();
        }
    }

    public void setColorBackground(int color) {
        paint.setColor(color);
        invalidate();
    }
}
