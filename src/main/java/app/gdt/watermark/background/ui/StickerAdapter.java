/*
 * Shows the images of one background group in a grid. Glide loads each image from the asset path
 * held in its StringPair's first value, with a loading placeholder. A tap sends that path to the
 * listener. The public dimmed flag is set by the fragment before setStickers, and it applies to
 * every tile at the next bind.
 */
package app.gdt.watermark.background.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gdt.addwatermark.R;

import app.gdt.watermark.view.pair.StringPair;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    List<StringPair> stickers;
    ItemSelectListener listener;
    Context context;
    public boolean dimmed = false;

    public StickerAdapter(List<StringPair> stickers) {
        this.stickers = stickers;
    }


    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int pos) {

        // Only the image load is guarded by the range check; the tint and the click handler are
        // applied regardless.
        if (pos >= 0 && pos <= stickers.size() - 1) {
            Glide.with(context).load("file:///android_asset/" + stickers.get(pos).getFirst())
                    .placeholder(R.drawable.ic_loading).into(holder.image);
        }
        // Gray multiply darkens the image. White multiply leaves colours unchanged and also clears
        // gray left on a recycled view.
        if (dimmed) {
            holder.image.setColorFilter(Color.GRAY,
                    PorterDuff.Mode.MULTIPLY);
        } else {
            holder.image.setColorFilter(Color.WHITE,
                    PorterDuff.Mode.MULTIPLY);
        }
        holder.image.setOnClickListener(e -> {
            if (listener == null) return;
            // The position is checked again at tap time because setStickers may have swapped in a
            // shorter list since this bind.
            if(pos < 0 || pos > stickers.size() - 1) return;
            listener.onItemSelected(stickers.get(pos).getFirst());
        });
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public StickerViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.imvSticker);
        }
    }

    /**
     * Replaces the list and redraws all tiles, which is also when a changed dimmed value takes
     * effect.
     */
    public void setStickers(List<StringPair> stickers) {
        this.stickers = stickers;
        notifyDataSetChanged();
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(v);
    }
}
