package app.gdt.watermark.feature.WSView.gridlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout manager that overrides two superclass hooks and keeps its layout pass from ending in
 * an exception.
 */
public class WSGridLayoutManager extends GridLayoutManager {

    public WSGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean D() {
        return false;
    }

    @Override
    public void e(RecyclerView.v recycler, RecyclerView.a0 state) {
        // Any IndexOutOfBoundsException from the superclass call is discarded, and the pass
        // returns as if it had finished.
        try {
            super.e(recycler, state);
        } catch (IndexOutOfBoundsException ignored) {
        }
    }


}
