/*
 * Binds WatermarkStyle items into square thumbnails that Glide loads from each item's resource id
 * at low priority. A tap reports the view and position to the listener, records that position, and
 * redraws every row. Only the selected row then shows the highlight colour and progress bar, and
 * clearSelection resets this. The premium overlay is decided at each bind from the item's premium
 * flag and IapManager, so a change in premium status shows after the next redraw.
 */
package app.gdt.watermark.feature.template.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.gdt.addwatermark.R;

import app.gdt.watermark.feature.iap.IapManager;
import app.gdt.watermark.model.style.WatermarkStyle;

import java.util.ArrayList;

/**
 * Grid adapter for watermark style templates; marks the last tapped template and shows an overlay
 * on premium items unless the user is premium.
 */
public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<WatermarkStyle> items;
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    private Context context;
    /**
     * -1 means no row is highlighted; it is set by taps and reset by clearSelection.
     */
    int selectedPosition = -1;
    CircularProgressDrawable placeholder;

    public TemplateAdapter(ArrayList<WatermarkStyle> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_template, parent, false);
        // Each created holder replaces this shared placeholder, so later binds use the most
        // recently created drawable.
        placeholder = new CircularProgressDrawable(context);


        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The position must be within items; a null entry leaves the holder exactly as it was last
        // bound.
        WatermarkStyle item = items.get(position);
        TemplateViewHolder viewHolder = (TemplateViewHolder) holder;

        if (item != null) {
            // Only the selected row is highlighted; a recycled or deselected row loses it.
            if (selectedPosition == position) {
                viewHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.colorItemTemplate));
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.itemLayout.setBackground(null);
                viewHolder.progressBar.setVisibility(View.GONE);
            }

            // thumbnails are square, a third of the screen width
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams params = viewHolder.thumbnail.getLayoutParams();
            params.width = width / 3;
            params.height = width / 3;

            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(item.getResId()).apply(new RequestOptions().placeholder(placeholder).priority(Priority.LOW));
            requestBuilder.thumbnail(0.01f);
            requestBuilder.into(viewHolder.thumbnail);

            // The handler uses the bound position and calls the listener with no null check, so
            // the constructor needs a non-null listener.
            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                    selectedPosition = position;
                    // A full redraw is needed because the previously selected row is not tracked
                    // and must lose its highlight.
                    notifyDataSetChanged();
                }
            });

            // The overlay is hidden for free items or when the user is premium.
            if (!item.getPremium()
                    || IapManager.getInstance().isPremium(context)) {

                viewHolder.adsLayout.setVisibility(View.GONE);

            } else {

                // This repeats the negation of the last condition above, so inside this branch it
                // is always true.
                if (!IapManager.getInstance().isPremium(context)) {
                    viewHolder.adsLayout.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Removes every highlight by redrawing all rows with no matching position.
     */
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once so binding does not repeat findViewById.
     */
    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private RelativeLayout itemLayout;
        RelativeLayout adsLayout;
        private ProgressBar progressBar;


        @SuppressLint("WrongViewCast")
        TemplateViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imgTemplate);
            itemLayout = view.findViewById(R.id.btnTemplate);
            progressBar = view.findViewById(R.id.progress_bar);
            adsLayout = view.findViewById(R.id.layout_ads);
            ImageView vip = view.findViewById(R.id.img_vip_pro);

        }
    }
}
