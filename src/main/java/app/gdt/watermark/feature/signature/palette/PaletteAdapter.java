/*
 * Shows a list of palettes: each row paints its colour strip or, for a null entry, shows a none
 * icon, and a mask covers the one selected row. A tap reports either the palette or a clear to the
 * listener, then reports the position, and moves the selection. A tap does nothing until
 * setListener has been called.
 */
package app.gdt.watermark.feature.signature.palette;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gdt.addwatermark.R;

import java.util.List;

/**
 * Palette choices where a null entry is the "none" row, shown as an icon instead of the colours.
 */
public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.PaletteHolder> {

    Context context;
    List<PaletteModel> palettes;
    /**
     * -1 means no row is selected, so no mask is shown.
     */
    int selectedPosition = -1;
    int previousPosition = -1;
    PaletteListener listener;

    public PaletteAdapter(List<PaletteModel> palettes) {
        this.palettes = palettes;
    }

    public class PaletteHolder extends RecyclerView.ViewHolder {
        LinearLayout colorsView;
        View maskView;
        View noneView;

        public PaletteHolder(View itemView) {
            super(itemView);
            colorsView = itemView.findViewById(R.id.llPalette);
            maskView = itemView.findViewById(R.id.mask);
            noneView = itemView.findViewById(R.id.imvNone);
        }
    }

    @Override
    public int getItemCount() {
        return palettes.size();
    }

    public void setListener(PaletteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull PaletteHolder holder, int position) {
        PaletteModel palette = palettes.get(position);
        // A null palette is the none row: the colour strip is hidden but keeps its space, and the
        // icon is shown.
        if (palette == null) {
            holder.colorsView.setVisibility(View.INVISIBLE);
            holder.noneView.setVisibility(View.VISIBLE);
        } else {
            holder.colorsView.setVisibility(View.VISIBLE);
            holder.noneView.setVisibility(View.INVISIBLE);
            for (int i = 0; i < holder.colorsView.getChildCount(); i++) {
                // Colours repeat when the strip has more children than the palette has colours:
                // three colours over five cells give 0, 1, 2, 0, 1.
                holder.colorsView.getChildAt(i).setBackgroundColor(palette.colors.get(i % palette.colors.size()));
            }
        }
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                if (palette == null) {
                    listener.onClear();
                } else {
                    listener.onPaletteSelected(palette);
                }
                listener.onPositionSelected(position);
                // The selection moves only when a listener is set, and only after the listener has
                // been told.
                setSelectedPosition(position);
            }
        });
        // The mask is set on every bind because holders are reused, so a recycled row must not
        // keep an old mask.
        holder.maskView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
    }

    @NonNull
    @Override
    public PaletteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_palette, parent, false);
        return new PaletteHolder(view);
    }

    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        // Rebinds both the new row and the old row so the mask moves from one to the other.
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }
}
