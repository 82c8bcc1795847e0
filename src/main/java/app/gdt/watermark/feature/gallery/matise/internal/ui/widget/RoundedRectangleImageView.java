/*
 * Draws its image clipped to a rectangle with rounded corners of 2 dp. Each measure pass rebuilds
 * the clip path to the measured size. Each draw clips the canvas to that path before the image
 * view paints. The view framework measures before it draws, so the path is built before the first
 * onDraw.
 */
package app.gdt.watermark.feature.gallery.matise.internal.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedRectangleImageView extends AppCompatImageView {

    private float                 cornerRadius;
    private Path                  clipPath;
    private RectF                 bounds;


    public RoundedRectangleImageView(final Context context) {
        super(context);
        init(context);
    }

    public RoundedRectangleImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundedRectangleImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(final Context context) {
        final float density = context.getResources()
                .getDisplayMetrics()
                .density;

        // At density 3.0 the radius is 6 px.
        cornerRadius = 2.0f * density;
        clipPath = new Path();
        bounds = new RectF();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Clipping before super.onDraw confines all image drawing to the rounded shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // Reset is needed because addRoundRect appends, and shapes would otherwise pile up across
        // measure passes.
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }
}
