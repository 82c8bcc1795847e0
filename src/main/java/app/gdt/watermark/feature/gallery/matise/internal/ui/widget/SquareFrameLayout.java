package app.gdt.watermark.feature.gallery.matise.internal.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container that keeps a square shape by measuring its height with the width spec.
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(final Context context) {
        super(context);
    }

    public SquareFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the height equal the width, so a 120 px
        // wide cell is 120 px tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
