/*
 * Lists sticker groups in a RecyclerView, each row showing an image loaded from the app's assets,
 * a name, and a mask over the selected row. Each StringPair holds the asset path first and the
 * label second. Taps report only the row position to the listener; the highlight moves only when
 * the caller calls setSelectedPosition.
 */
package app.gdt.watermark.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gdt.addwatermark.R;

import app.gdt.watermark.view.pair.StringPair;

import java.util.List;

public class StickerGroupAdapter extends RecyclerView.Adapter<StickerGroupAdapter.StickerViewHolder> {
    Context context;
    List<StringPair> items;
    OnPositionSelectedListener clickListener;
    int selectedPosition = -1;
    int previousPosition = selectedPosition;

    public StickerGroupAdapter(List<StringPair> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnPositionSelectedListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        // Positions outside 0..size-1 bind nothing and leave the holder's earlier content in
        // place.
        if(position >= 0 && position <= items.size() - 1) {
            Glide.with(context)
                    .load("file:///android_asset/" + items.get(position).getFirst())
                    .placeholder(R.drawable.ic_loading)
                    .into(holder.image);
            holder.name.setText(items.get(position).getSecond());
            holder.mask.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
            // The listener captures the position at bind time; setItems rebinds every row, so the
            // captured values follow a replaced list.
            holder.item.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onPositionSelected(position);
                }
            });
        }
    }

    /**
     * selectedPosition is kept, so the mark stays on the same index in the new list.
     */
    public void setItems(List<StringPair> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_sticker_group, parent, false);
        return new StickerViewHolder(view);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View mask;
        TextView name;
        FrameLayout item;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv);
            name = itemView.findViewById(R.id.tvName);
            mask = itemView.findViewById(R.id.mask);
            item = itemView.findViewById(R.id.item);
        }
    }

    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }
}
