/*
 * Binds a list of asset path pairs to sticker cells. Each cell loads its image with Glide from the
 * app's assets, may show a premium badge, and on tap either reports its position to the listener
 * or opens the purchase screen. The category set through updateItems decides the locking: in any
 * category listed in BackgroundNames.names, every even position is locked unless IapManager
 * reports the user as premium. The grayscale flag is read at bind time, so it must be set before
 * the refresh that updateItems triggers.
 */
package app.gdt.watermark.sticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.feature.iap.IAPActivity;
import app.gdt.watermark.feature.iap.IapManager;
import app.gdt.watermark.background.model.BackgroundNames;
import app.gdt.watermark.view.pair.StringPair;

import com.bumptech.glide.Glide;
import com.gdt.addwatermark.R;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter {
    Context context;
    List<StringPair> items;
    OnPositionSelectedListener clickListener;
    public boolean grayscale = false;
    private String category;

    public void setOnPositionClickListener(OnPositionSelectedListener listener) {
        clickListener = listener;
    }

    public StickerAdapter(List<StringPair> pairs) {
        items = pairs;
    }

    @Override
    public StickerAdapter.StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent and reused by bindItem for Glide, for the premium
        // check and for starting the purchase screen.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((StickerViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void updatePremiumBadge(StickerAdapter.StickerViewHolder holder, int position) {
        // Uses the exact complement of isItemUnlocked, so the badge appears only on cells a tap
        // would send to the purchase screen. For example, in a premium category positions 0, 2 and
        // 4 are badged while 1 and 3 are not.
        if (isPremiumCategory() && position % 2 == 0 &&!IapManager.getInstance().isPremium(context)) {
            holder.premiumBadge.setVisibility(View.VISIBLE);
        } else {
            holder.premiumBadge.setVisibility(View.GONE);
        }
    }

    private boolean isItemUnlocked(int position) {
        // Nếu không thuộc category premium thì coi như free
        if (!isPremiumCategory()) {
            return true;
        }
        // Trong category premium thì mỗi 2 item có 1 cái cần IAP
        return position % 2 != 0 || IapManager.getInstance().isPremium(context);
    }

    private boolean isPremiumCategory() {
        // A null category, the state before updateItems is called, counts as free.
        if (category != null) {
            for (int i = 0; i < BackgroundNames.names.length; i++) {
                if (category.equals(BackgroundNames.names[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public void bindItem(StickerViewHolder holder, int position) {
        // Only the image load is bounds-checked; the badge, filter and click handler are set for
        // any position.
        if (position >= 0 && position <= items.size() - 1) {
            Glide.with(context)
                    .load("file:///android_asset/" + items.get(position).getFirst())
                    .placeholder(R.drawable.ic_loading)
                    .into(holder.stickerImage);
        }
        updatePremiumBadge(holder, position);

        // The filter is set on every bind because holders are recycled. Multiplying by white
        // leaves colours unchanged, so it clears any gray tint left from an earlier binding.
        if (grayscale) {
            holder.stickerImage.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            holder.stickerImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }

        holder.stickerImage.setOnClickListener(v -> {
            // With no listener set, taps do nothing, including on locked cells. The position used
            // is the one captured at bind time.
            if (clickListener != null) {
                if (isItemUnlocked(position)) {

                        clickListener.onPositionSelected(position);

                } else {
                    context.startActivity(new Intent(context, IAPActivity.class));
                }
            }
        });
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;
        ImageView premiumBadge;

        public StickerViewHolder(View root) {
            super(root);
            stickerImage = root.findViewById(R.id.imvSticker);
            premiumBadge = root.findViewById(R.id.img_premium);
        }
    }

    public void updateItems(List<StringPair> items, String category) {
        // Replaces the list reference rather than copying it, then redraws every cell.
        this.items = items;
        this.category = category;
        notifyDataSetChanged();
    }

}
