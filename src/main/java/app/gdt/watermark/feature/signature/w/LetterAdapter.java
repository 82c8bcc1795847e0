/*
 * Shows each character of a string as its own tile, with a text color for each character and a set
 * of selected indices drawn with a different stroke. Taps only report the index to the
 * LetterSelectListener. The selection changes only through toggleSelection, and applyColor writes
 * one color to every selected index and then clears the selection. The constructor, setText and
 * setColors each rebuild colors to exactly text.length() entries, and applyColor keeps that
 * length.
 */
package app.gdt.watermark.feature.signature.w;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gdt.addwatermark.R;

import java.util.ArrayList;
import java.util.List;

public class LetterAdapter extends RecyclerView.Adapter<LetterAdapter.LetterHolder> {

    /**
     * The row count is text.length(), one tile per character, so colors must have at least that
     * many entries.
     */
    String text = "";
    /**
     * Indices of tiles marked for recoloring, in tap order. Each index appears at most once,
     * because toggleSelection removes an index that is already present.
     */
    List<Integer> selectedIndices = new ArrayList<>();
    public class LetterHolder extends RecyclerView.ViewHolder {
        TextView letterView;
        public LetterHolder(@NonNull View itemView) {
            super(itemView);
            letterView = itemView.findViewById(R.id.tvLetter);
        }
    }
    List<Integer> colors = new ArrayList<>();
    LetterSelectListener listener;

    /**
     * Starts every character white, so colors and text have the same length.
     */
    public LetterAdapter(String text) {
        this.text = text;
        for (int i = 0; i < text.length(); i++) {
            colors.add(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return text.length();
    }

    @Override
    public void onBindViewHolder(@NonNull LetterHolder holder, int position) {
        holder.letterView.setText("" + text.charAt(position));
        if (colors != null) {
            holder.letterView.setTextColor(colors.get(position));
        }
        if (selectedIndices.contains(position)) {
            holder.letterView.setBackgroundResource(R.drawable.stroke_select_5);
        } else {
            holder.letterView.setBackgroundResource(R.drawable.stroke_white_5);
        }
        // The lambda holds the bind-time index, and the listener is called directly, so it must be
        // set before any tap.
        holder.letterView.setOnClickListener(view -> {
            listener.onLetterClick(position);
        });
    }

    public void setListener(LetterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A new text resets all colors to white and clears the selection.
     */
    public void setText(String text) {
        this.text = text;
        selectedIndices.clear();
        colors.clear();
        for (int i = 0; i < text.length(); i++) {
            colors.add(Color.WHITE);
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the first text.length() values from the given list, so that list needs at least that
     * many entries; extra entries are ignored. A null argument resets every color to white. Either
     * way the selection is cleared, and later changes to the argument do not reach the adapter.
     */
    public void setColors(List<Integer> colors) {
        this.colors.clear();
        if (colors == null) {
            Integer color = Color.WHITE;
            selectedIndices.clear();
            for (int i = 0; i < text.length(); i++) {
                this.colors.add(color);
            }
        } else {
            selectedIndices.clear();
            for (int i = 0; i < text.length(); i++) {
                this.colors.add(colors.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LetterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The tile is inflated against a throwaway RelativeLayout, which only supplies layout
        // params. The view is not attached to it, and RecyclerView adds the view itself.
        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_letter, new RelativeLayout(context), false);

        return new LetterHolder(view);
    }

    /**
     * Replaces each selected slot in place. For example, a selection of [4, 1] with red makes
     * colors[4] and colors[1] red and leaves the list length unchanged. The selection is then
     * cleared and all tiles are redrawn.
     */
    public void applyColor(int color) {
        for (int i = 0; i < selectedIndices.size(); i++) {
            int selectedIndex = selectedIndices.get(i);
            // remove with an int argument removes by index, and the add puts the new color back in
            // the same slot.
            colors.remove(selectedIndex);
            colors.add(selectedIndex, color);
        }
        selectedIndices.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so edits by the caller change what is drawn on the next
     * bind.
     */
    public List<Integer> getColors() {
        return colors;
    }

    public void toggleSelection(int position) {
        if (selectedIndices.contains(position)) {
            // The cast makes this remove by value rather than by index. For example, removing 3
            // drops the entry 3, not the fourth element.
            selectedIndices.remove((Integer) position);
        } else {
            selectedIndices.add(position);
        }
        notifyItemChanged(position);
    }
}
