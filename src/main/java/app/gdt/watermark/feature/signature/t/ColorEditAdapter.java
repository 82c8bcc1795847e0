/*
 * Shows a list of ints as color swatches, where the none entry and the picker entry (see the marks
 * in onBindViewHolder) show their own icons instead of a swatch. Each bind chooses which of the
 * three child views is visible, draws the selection mask on the one selected row, and wires click
 * handlers. Those handlers move the selection through setSelected and then report to the
 * ColorSelectListener. The selection is kept only as a row index inside the adapter, so a caller
 * that changes the list must keep selectedPosition in step with it.
 */
package app.gdt.watermark.feature.signature.t;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.feature.WSView.CircleView;

import com.gdt.addwatermark.R;

import java.util.List;

public class ColorEditAdapter extends RecyclerView.Adapter<ColorEditAdapter.ColorEditHolder> {

    Context context;
    List<Integer> colors;
    /**
     * Row index of the highlighted swatch. A value of -1 means nothing is selected, so no row
     * matches and every mask stays hidden.
     */
    int selectedPosition = -1;
    /**
     * Row that was selected before the last setSelected call. It is kept only so that row can be
     * redrawn without its mask.
     */
    int previousPosition = -1;
    /**
     * Must be set with setListener before any row is tapped, because the click handlers call it
     * directly.
     */
    ColorSelectListener listener;

    public ColorEditAdapter(List<Integer> colors) {
        this.colors = colors;
    }

    public class ColorEditHolder extends RecyclerView.ViewHolder {
        CircleView colorView;
        ImageView noneView;
        ImageView pickerView;
        View maskView;
        View containerView;
        public ColorEditHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.itemColor);
            noneView = itemView.findViewById(R.id.imvNone);
            pickerView = itemView.findViewById(R.id.imvPicker);
            maskView = itemView.findViewById(R.id.mask);
            containerView = itemView.findViewById(R.id.llImvColor);
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ColorEditHolder holder, int position) {
        // The value is compared with the two marker values first, so a real color equal to either
        // marker is shown as that special entry.
        int color = colors.get(position);

        // 23 marks the "none" entry, 24 the color picker entry
        if (color == 23) {
            holder.noneView.setVisibility(View.VISIBLE);
            holder.pickerView.setVisibility(View.INVISIBLE);
            holder.containerView.setVisibility(View.INVISIBLE);
        } else if (color != 24) {
            holder.colorView.setColor(color);
            holder.noneView.setVisibility(View.INVISIBLE);
            holder.pickerView.setVisibility(View.INVISIBLE);
            holder.containerView.setVisibility(View.VISIBLE);
        } else {
            holder.pickerView.setVisibility(View.VISIBLE);
            holder.noneView.setVisibility(View.INVISIBLE);
            holder.containerView.setVisibility(View.INVISIBLE);
        }

        // Views are recycled, so the mask is set both ways on every bind; a reused row could
        // otherwise keep a stale highlight.
        if (selectedPosition == position) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.INVISIBLE);
        }

        // The lambda captures this bind's position and color. setSelected runs first, so the
        // highlight moves before the listener hears of the choice, and onItemSelected always
        // follows the kind-specific callback.
        holder.containerView.setOnClickListener(view -> {
            setSelected(position);
            listener.onColorSelected(color);
            listener.onItemSelected(position);
        });

        holder.noneView.setOnClickListener(view -> {
            setSelected(position);
            listener.onNoneSelected();
            listener.onItemSelected(position);
        });

        holder.pickerView.setOnClickListener(view -> {
            setSelected(position);
            listener.onPickerSelected();
            listener.onItemSelected(position);
        });
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ColorEditHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_color_edit, parent, false);
        return new ColorEditHolder(view);
    }

    /**
     * Redraws both the new row and the old one. For example, moving from row 2 to row 5 sets
     * previousPosition to 2 and selectedPosition to 5, then rebinds row 5 and row 2. On the first
     * pick previousPosition is -1.
     */
    public void setSelected(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }
}
