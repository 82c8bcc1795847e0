/*
 * Lists typefaces as sample-text tiles. A null entry is shown as the import item, which uses the
 * first typeface for its label. Tapping a tile passes its typeface (null for the import item) and
 * its row to the FontSelectListener, then moves the highlight with setSelected. addFont puts an
 * imported typeface into the caller's list just after the first entry and selects it, so every
 * later row shifts down by one.
 */
package app.gdt.watermark.feature.signature.u;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gdt.addwatermark.R;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {

    Context context;
    /**
     * A value of -1 means no tile is highlighted. previousPosition keeps the old row so its mask
     * can be cleared.
     */
    int selectedPosition = -1;
    int previousPosition = -1;
    List<Typeface> typefaces;
    FontSelectListener listener;

    public class FontHolder extends RecyclerView.ViewHolder {
        TextView textView;
        View maskView;
        View itemContainer;
        ImageView importImage;

        public FontHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvFont);
            maskView = itemView.findViewById(R.id.mask);
            importImage = itemView.findViewById(R.id.img_import_font);
            itemContainer = itemView.findViewById(R.id.llItem);
        }
    }

    public FontAdapter(List<Typeface> typefaces) {
        this.typefaces = typefaces;
    }

    @Override
    public int getItemCount() {
        return typefaces.size();
    }

    public void addFont(Typeface typeface) {
        // Inserting at index 1 keeps entry 0 first, since the import label borrows
        // typefaces.get(0). The list passed to the constructor is changed in place, and it must
        // hold at least one entry or this call throws.
        typefaces.add(1, typeface);
        // Rebinds every row, so each click lambda captures its new position after the shift.
        notifyDataSetChanged();

        // The old selected index is not shifted for the insert, but this call replaces it with 1
        // at once.
        setSelected(1);
    }

    public void setListener(FontSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull FontHolder holder, int position) {
        Typeface typeface = typefaces.get(position);

        // a null entry is the "import font" item
        if (typeface == null) {
            holder.importImage.setVisibility(View.VISIBLE);
            holder.textView.setTextSize(9);
            holder.textView.setText("Import Font");
            holder.textView.setTypeface(typefaces.get(0));
        } else {
            holder.importImage.setVisibility(View.GONE);
            holder.textView.setTextSize(15);
            holder.textView.setTypeface(typeface);
            holder.textView.setText("Text");
        }

        if (selectedPosition == position) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.INVISIBLE);
        }

        // The position captured here is the bind-time index. The listener callbacks run first and
        // setSelected runs last, and taps do nothing without a listener.
        holder.itemContainer.setOnClickListener(view -> {
            if (listener != null) {
                listener.onFontSelected(typeface);
                listener.onPositionSelected(position);
                setSelected(position);
            }
        });
    }

    @NonNull
    @Override
    public FontHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_font, parent, false);
        return new FontHolder(view);
    }

    /**
     * For example, moving from row 2 to row 1 sets previous to 2 and selected to 1, then rebinds
     * row 2 and row 1.
     */
    public void setSelected(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    public interface FontSelectListener{
        void onFontSelected(Typeface typeface);
        void onPositionSelected(int position);
    }
}
