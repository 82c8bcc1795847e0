/*
 * Lists saved images grouped by date. Each row shows a group's date, its photo count and a nested
 * three-column grid of that group's photos. Every bind builds a new ImageGridAdapter for the row
 * and passes it this adapter's SavedListener, so taps in any nested grid reach that listener. The
 * listener is copied at bind time, so setClickListener must run before rows are bound. The grid's
 * layout manager uses the context captured in onCreateViewHolder.
 */
package app.gdt.watermark.feature.saved.re_parent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.feature.saved.SavedDateGroup;
import app.gdt.watermark.feature.saved.SavedListener;
import app.gdt.watermark.feature.saved.image.ImageGridAdapter;

import butterknife.ButterKnife;

import com.gdt.addwatermark.R;

import java.util.List;

public class SavedAdapter extends RecyclerView.Adapter<SavedAdapter.GalleryHolder> {
    private Context context;
    private List<SavedDateGroup> groups;
    private SavedListener clickListener;

    public SavedAdapter(List<SavedDateGroup> list) {
        this.groups = list;
    }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    public void setClickListener(SavedListener savedListener) {
        this.clickListener = savedListener;
    }

    @Override
    public void onBindViewHolder(GalleryHolder galleryHolder, int position) {
        galleryHolder.tvDate.setText(this.groups.get(position).date);
        // Shows the number of photos in the group: a group holding 3 photos shows "3".
        galleryHolder.txtCount.setText(String.valueOf(this.groups.get(position).photos.size()));
        // Because a new nested adapter is made on each bind, a recycled row drops its old grid and
        // loads the new group's thumbnails.
        ImageGridAdapter imageGridAdapter = new ImageGridAdapter(this.groups.get(position).photos);
        imageGridAdapter.setClickListener(this.clickListener);
        // Three columns in vertical orientation without reverse layout, using the context
        // captured when the holder was created.
        galleryHolder.reImv.setLayoutManager(new GridLayoutManager(this.context, 3, RecyclerView.VERTICAL, false));
        galleryHolder.reImv.setAdapter(imageGridAdapter);
    }

    @Override
    public GalleryHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        this.context = viewGroup.getContext();
        return new GalleryHolder(LayoutInflater.from(this.context).inflate(R.layout.item_image, viewGroup, false));
    }

    class GalleryHolder extends RecyclerView.ViewHolder {
        RecyclerView reImv;
        TextView tvDate;
        TextView txtCount;

        GalleryHolder(View view) {
            super(view);
            // Fills reImv, tvDate and txtCount before onBindViewHolder uses them.
            ButterKnife.bind(this, view);
        }
    }
}
