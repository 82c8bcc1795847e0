/*
 * Fills the whole view with a vertical linear gradient that runs from startColor at the top to
 * endColor at the bottom and mirrors past the view's height. setColors stores the new pair and
 * invalidates. Each onDraw rebuilds the paint and shader from the current height, so a resize or a
 * colour change shows on the next draw.
 */
package app.gdt.watermark.feature.WSView.gradient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class TPGradientView extends View {

    private Paint paint;
    private int startColor = Color.WHITE;
    private int endColor = Color.BLACK;

    public TPGradientView(Context context) {
        super(context);
    }

    public TPGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void createShader() {
        paint = new Paint();
        Shader shader = new LinearGradient(0, 0, 0, this.getHeight(), this.startColor, this.endColor, Shader.TileMode.MIRROR);
        paint.setShader(shader);
    }

    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawing is skipped until the view has a size, because createShader reads getHeight and a
        // zero height would give a gradient with no length.
        if (this.getWidth() == 0 || this.getHeight() == 0) {
            return;
        }

        createShader();
        canvas.drawPaint(paint);

    }
}
