/*
 * A GridLayoutManager that turns off predictive item animations. It also catches any
 * IndexOutOfBoundsException thrown while children are laid out, so such a layout pass ends quietly
 * instead of crashing.
 */
package app.gdt.watermark.feature.WSView.gridlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WSGridLayoutManager extends GridLayoutManager {

    public WSGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the exception is thrown, this pass's layout stops wherever the superclass was and
        // nothing is reported.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException ignored) {
        }
    }


}
