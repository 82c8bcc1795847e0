/*
 * Previews a round brush tip: a filled circle of radius circleSize, centred in the view, softened
 * by a blur that grows as hardness drops, drawn over a background colour and faded by one overall
 * alpha. Each onDraw rebuilds the Paint from the current colour, size and hardness, renders the
 * circle into an offscreen bitmap, then fills the background and draws that bitmap with
 * paintAlpha. The size, hardness, alpha and visibility setters request a redraw. The colour
 * setters only store their value. Touches are never consumed.
 */
package app.gdt.watermark.feature.WSView.circle_size;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gdt.addwatermark.R;

public class CircleSizePaint extends View {
    /**
     * circleSize is passed to addCircle as the radius in pixels, not the diameter. hardness runs
     * from 0 to 100: 100 or more gives a sharp edge, and lower values blur the edge.
     */
    int circleColor = Color.WHITE,circleSize = 50, hardness = 100;
    Paint paint;
    boolean visible = true;
    private int paintAlpha = 255;
    private int bgColor = 0x00000000;
    /**
     * This constructor keeps bgColor transparent and builds no Paint. onDraw calls updatePaint
     * itself, so drawing still works.
     */
    public CircleSizePaint(Context context) {
        super(context);
    }

    public CircleSizePaint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSizePaint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bgColor = getResources().getColor(R.color.gay_50);

        // Khởi tạo Paint
        updatePaint();

    }


    /**
     * A new Paint is built on every draw, so changes to circleColor, circleSize and hardness apply
     * without any other call.
     */
    private void updatePaint() {
        paint = new Paint();
        paint.setColor(circleColor); // Đặt màu cho vệt màu bạn muốn hiển thị
        paint.setAlpha(255);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(circleSize);

        // Blur radius example for circleSize 50: hardness 50 gives 50*50*1.8/200 = 22.5; hardness
        // 0 or below gives 50*1.8/2 = 45; hardness 100 or more, or a size of 0, removes the blur.
        if (hardness < 100 && circleSize > 0) {
            if (hardness <= 0) {
                paint.setMaskFilter(new BlurMaskFilter(circleSize * 1.8f / 2, BlurMaskFilter.Blur.NORMAL));
            } else {
                paint.setMaskFilter(new BlurMaskFilter(circleSize * (100 - hardness) * 1.8f / 200, BlurMaskFilter.Blur.NORMAL));
            }
        } else {
            paint.setMaskFilter(null);

        }

    }

    public int getAlphaPaint() {
        return paintAlpha;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) return;
        updatePaint();
        // The circle is drawn offscreen first so the blur is composited once and paintAlpha fades
        // the circle as a whole. The view must have a nonzero width and height by now, because
        // Bitmap.createBitmap rejects zero sizes.
        Bitmap circle = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasCircle = new Canvas(circle);
        Path circlePath = new Path();
        circlePath.addCircle(getWidth() / 2, getHeight() / 2, circleSize, Path.Direction.CW);
        canvasCircle.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// clear Bitmap
        canvasCircle.drawPath(circlePath, paint);// draw to blur effect

        // The background is filled first so the faded circle lies on top of it.
        canvas.drawColor(bgColor);
        Paint alphaPaint = new Paint();
        alphaPaint.setAlpha(paintAlpha);
        canvas.drawBitmap(circle, 0, 0, alphaPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false declines every gesture, so touches go on to the views behind or to the
        // parent.
        return false;
    }


    public void setAlphaPaint(int alpha) {
        paintAlpha = alpha;
        invalidate();
    }

    /**
     * Both colour setters only store the value. The new colour appears on the next redraw, which
     * they do not request themselves.
     */
    public void setColorBg(int color) {
        bgColor = color;
    }

    public void setColorCircle(int color) {
        circleColor = color;
    }

    public void setHardness(int hardness) {
        this.hardness = hardness;
        invalidate();
    }

    public void setShow(boolean visible) {
        this.visible = visible;
        invalidate();
    }

    public void setSize(int size) {
        circleSize = size;
        invalidate();
    }
}
