/*
 * Shows filter thumbnails read from the app's assets in a RecyclerView, marks one as selected, and
 * locks every even position behind a premium purchase. A thumbnail tap either reports the filter's
 * asset path to the listener and moves the selection, or opens IAPActivity when the filter is
 * locked. The context field is filled in onCreateViewHolder and then read by binding and by the
 * lock checks, which relies on RecyclerView creating a holder before binding it.
 */
package app.gdt.watermark.feature.signature;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.gdt.watermark.feature.iap.IAPActivity;
import app.gdt.watermark.feature.iap.IapManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gdt.addwatermark.R;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    List<String> filterPaths;
    /**
     * -1 means no filter is selected, so no mask shows until the first selectFilter call.
     */
    int selectedPosition = -1;
    int previousPosition = selectedPosition;
    Context context;
    OnFilterSelectListener listener;
    public FilterAdapter(List<String> filterPaths) {
        this.filterPaths = filterPaths;
    }

    @Override
    public int getItemCount(){
        return filterPaths.size();
    }

    public void setListener(OnFilterSelectListener listener) {
        this.listener = listener;
    }

    // Even positions are premium filters unless the user has purchased.
    private boolean isFilterUnlocked(int position) {
        // Example: positions 1 and 3 are always free, while 0 and 2 open only once isPremium
        // returns true for the current context.
        return (position % 2 != 0) || IapManager.getInstance().isPremium(context);
    }

    private void updatePremiumIcon(FilterViewHolder holder, int position) {
        boolean showPremium = (position % 2 == 0) && !IapManager.getInstance().isPremium(context);
        holder.premiumIcon.setVisibility(showPremium ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilter((FilterViewHolder) holder, position);
    }

    public void bindFilter(FilterViewHolder holder, int position) {
        Glide.with(context)
                .load("file:///android_asset/" + filterPaths.get(position))
                .apply(new RequestOptions().override(100, 0))
                .into(holder.thumbnail);

        // The mask is set both ways because holders are recycled: a reused view would otherwise
        // keep the mask of the item it showed before.
        if(position == selectedPosition)
            holder.mask.setVisibility(View.VISIBLE);
        else
            holder.mask.setVisibility(View.INVISIBLE);

        updatePremiumIcon(holder, position);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
        new CircularProgressDrawable(context);
        return new FilterViewHolder(rootView);
    }

    public void selectFilter(int position) {
        // Both the old and new positions are refreshed so the old item loses its mask and the new
        // one gains it on its next bind.
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View mask;
        ImageView premiumIcon;

        public FilterViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imvFilter);
            mask = itemView.findViewById(R.id.mask);
            premiumIcon = itemView.findViewById(R.id.img_premium);

            thumbnail.setOnClickListener(v -> {
                // With no listener set, taps do nothing, whether the filter is locked or not.
                if (listener != null) {
                    if (isFilterUnlocked(getAdapterPosition())) {
                        listener.onFilterSelected(filterPaths.get(getAdapterPosition()));
                        selectFilter(getAdapterPosition());
                    } else {
                        context.startActivity(new Intent(context, IAPActivity.class));
                    }
                }
            });

        }
    }

    interface OnFilterSelectListener {
        void onFilterSelected(String filterFilePath);
    }
}
