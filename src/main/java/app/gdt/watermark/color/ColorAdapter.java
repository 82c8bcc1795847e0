/*
 * Shows a list of colour ints as circle swatches in a RecyclerView and marks one of them with a
 * mask overlay. A tap on a row passes its colour to the registered listener and then moves the
 * mark through setSelectedPosition, which redraws only the old and new rows. Outside code can move
 * the mark through the same method.
 */
package app.gdt.watermark.color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.feature.WSView.CircleView;

import com.gdt.addwatermark.R;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    Context context;
    List<Integer> colors;
    OnColorSelectedListener listener;
    /**
     * -1 matches no row, so every mask starts hidden until a selection is made.
     */
    int selectedPosition = -1;
    int previousPosition = selectedPosition;

    public ColorAdapter(List<Integer> colors) {
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        holder.colorView.setColorBackground(colors.get(position));
        // INVISIBLE keeps the mask's space in the layout, so marking a row does not resize it.
        holder.mask.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_color_border, parent, false);
        return new ColorViewHolder(view);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        CircleView colorView;
        View mask;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.viewColor);
            mask = itemView.findViewById(R.id.mask);
            itemView.setOnClickListener(v -> {
                // getAdapterPosition returns NO_POSITION (-1) during layout changes, so such a tap
                // is ignored.
                if(listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The listener sees the colour before the mark moves; with no listener set,
                    // taps move nothing.
                    listener.onColorSelected(colors.get(getAdapterPosition()));
                    setSelectedPosition(getAdapterPosition());
                }
            });
        }
    }
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Moving from row 2 to row 5 rebinds rows 2 and 5; on the first selection the previous value
     * passed is -1.
     */
    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }
}
