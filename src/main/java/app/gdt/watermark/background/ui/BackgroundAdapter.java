/*
 * Shows background groups as grid tiles. Each tile is a StringPair whose second value is the label
 * and whose first value is an asset path to a cover image. Three labels, None, Gallery and Color,
 * get built-in icons. Taps on them are only reported to the listener. Any other tap is reported
 * and then becomes the highlighted selection. The highlight is tracked in selectedPosition, and
 * selectPosition redraws both the old and the new row. The inflation context is captured in
 * onCreateViewHolder and reused when binding.
 */
package app.gdt.watermark.background.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gdt.addwatermark.R;

import app.gdt.watermark.view.pair.StringPair;

import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder>{

    ItemSelectListener listener;
    List<StringPair> items;
    /**
     * -1 means no tile is highlighted; previousPosition starts at the same value so the first
     * selectPosition call has a defined old row.
     */
    int selectedPosition = -1;
    int previousPosition = selectedPosition;

    Context context;

    public BackgroundAdapter(List<StringPair> items) {

        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int pos) {

        // Skips binding when the position falls outside the current list, for example after
        // setItems swapped in a shorter list.
        if (pos < 0 || pos > items.size() - 1) return;

        final StringPair item = items.get(pos);

        RequestBuilder<Drawable> glideRequest;
        if (item.getSecond().equals("None")) {
            glideRequest = Glide.with(context).load(R.drawable.bg_layer);
        } else if (item.getSecond().equals("Gallery")) {
            glideRequest = Glide.with(context).load(R.drawable.ic_gallery_small);
        } else if (!item.getSecond().equals("Color")){
            glideRequest = Glide.with(context).load("file:///android_asset/" + item.getFirst());
        } else {
            glideRequest = Glide.with(context).load(R.drawable.ic_picker);
        }
        glideRequest.into(holder.image);
        holder.label.setText(items.get(pos).getSecond());
        // Only the selected row shows the mask, and every other row hides it, so a recycled holder
        // cannot keep a stale highlight.
        holder.selectionMask.setVisibility(pos == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        // The handler captures the position and item from this bind. The listener is told first,
        // and only then is a non-built-in tile highlighted.
        holder.itemLayout.setOnClickListener(e -> {
            if (listener == null) return;
            listener.onItemSelected(item.getSecond());
            if (!item.getSecond().equals("None")
                    && !item.getSecond().equals("Gallery")
                    && !item.getSecond().equals("Color")) {
                selectPosition(pos);
            }
        });
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void setItems(List<StringPair> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stores the parent's context for onBindViewHolder's Glide calls, which depend on this
        // having run first.
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_background_groud, parent, false);
        return new BackgroundViewHolder(itemView);
    }

    /**
     * Both rows are redrawn: the new one gains the mask and the old one, found through
     * onBindViewHolder's comparison, loses it.
     */
    public void selectPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }
    public class BackgroundViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView label;
        View selectionMask;
        FrameLayout itemLayout;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv);
            label = itemView.findViewById(R.id.tvName);
            selectionMask = itemView.findViewById(R.id.mask);
            itemLayout = itemView.findViewById(R.id.item);
        }
    }
}
