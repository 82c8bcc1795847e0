/*
 * Shows a list of GradientItem entries as gradient tiles, with a selection mask on one row. Each
 * bind sets which of the gradient view and the none icon is visible and gives the gradient view
 * both colours. It also attaches a click handler that reports the item and its row to the
 * GradientSelectListener and then moves the mask through setSelected. The adapter keeps the
 * caller's list, and it stores the selection only as row indices.
 */
package app.gdt.watermark.feature.signature.v;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.feature.WSView.gradient.TPGradientView;

import com.gdt.addwatermark.R;

import java.util.List;

/**
 * Gradient choices where an item with start colour 23 is the "none" entry, shown as an icon
 * instead of the gradient.
 */
public class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.GradientHolder> {

    Context context;
    List<GradientItem> gradients;
    /**
     * A value of -1 means no tile is masked. previousPosition keeps the last row so setSelected
     * can clear its mask.
     */
    int selectedPosition = -1;
    int previousPosition = -1;
    /**
     * May be null; taps do nothing until setListener is called.
     */
    GradientSelectListener listener;

    public GradientAdapter(List<GradientItem> gradients) {
        this.gradients = gradients;
    }

    public class GradientHolder extends RecyclerView.ViewHolder {
        TPGradientView gradientView;
        View maskView;
        /**
         * The clickable child from R.id.item, not the whole row.
         */
        View containerView;
        View noneView;

        public GradientHolder(View itemView) {
            super(itemView);
            gradientView = itemView.findViewById(R.id.imvGradient);
            maskView = itemView.findViewById(R.id.mask);
            containerView = itemView.findViewById(R.id.item);
            noneView = itemView.findViewById(R.id.imvNone);
        }
    }

    @Override
    public int getItemCount() {
        return gradients.size();
    }

    public void setListener(GradientSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull GradientHolder holder, int position) {
        GradientItem gradient = gradients.get(position);
        // 23 marks the "none" entry
        if (gradient.startColor == 23) {
            holder.gradientView.setVisibility(View.INVISIBLE);
            holder.noneView.setVisibility(View.VISIBLE);
            // The colours are still passed to the hidden gradient view, so it holds this item's
            // values rather than those of the row the holder was last bound to.
            holder.gradientView.setColors(gradient.startColor, gradient.endColor);
        } else {
            holder.gradientView.setVisibility(View.VISIBLE);
            holder.noneView.setVisibility(View.INVISIBLE);
            holder.gradientView.setColors(gradient.startColor, gradient.endColor);
        }
        // Captures the bind-time gradient and position. The item goes to the listener before the
        // row index, and the mask moves last.
        holder.containerView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onGradientSelected(gradient);
                listener.onPositionSelected(position);
                setSelected(position);
            }
        });
        // Set both ways on each bind, since recycled holders keep their old mask visibility.
        if (selectedPosition == position) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public GradientHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_gradient, parent, false);
        return new GradientHolder(view);
    }

    /**
     * For example, going from row 0 to row 4 sets previous to 0 and selected to 4, then rebinds
     * row 4 and row 0. On the first pick the old index is -1.
     */
    public void setSelected(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }

    public interface GradientSelectListener{
        void onGradientSelected(GradientItem gradient);
        void onPositionSelected(int position);
    }
}
