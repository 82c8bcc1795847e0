/*
 * Shows a list of NamedStamp entries as image thumbnails in a RecyclerView and reports taps to a
 * SavedListener. Glide loads each entry's name as the image source. onCreateViewHolder stores the
 * parent's context, and onBindViewHolder uses that context for Glide, so binding depends on a
 * holder having been created first. The one listener is shared by every cell and is called with
 * the tapped entry's name.
 */
package app.gdt.watermark.feature.saved.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.feature.saved.SavedListener;
import app.gdt.watermark.model.NamedStamp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gdt.addwatermark.R;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageHolder> {
    /**
     * The caller's list is held by reference, not copied. Changes made to it show up here, but
     * nothing notifies the adapter of them.
     */
    List<NamedStamp> items;
    SavedListener clickListener;
    Context context;

    public ImageGridAdapter(List<NamedStamp> list) {
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setClickListener(SavedListener savedListener) {
        this.clickListener = savedListener;
    }

    @Override
    public void onBindViewHolder(ImageHolder imageHolder, int position) {
        // The override asks Glide for a 500 by 500 pixel decode instead of the full image size,
        // which keeps each cell's memory small.
        Glide.with(this.context).load(this.items.get(position).getName()).apply(new RequestOptions().override(500, 500)).into(imageHolder.thumbnail);
        // The lambda captures the bind position, so if the list changes without a rebind, the
        // click reports a stale item. The listener must be set before the first click or this
        // throws.
        imageHolder.thumbnail.setOnClickListener(view -> this.clickListener.onFileSelected(this.items.get(position).getName()));
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        this.context = viewGroup.getContext();
        return new ImageHolder(LayoutInflater.from(this.context).inflate(R.layout.item_child_gallery, viewGroup, false));
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public ImageHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.imv);
        }
    }
}
