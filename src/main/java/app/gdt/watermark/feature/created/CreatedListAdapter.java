/*
 * Binds the list built by CreatedFragment to grid cells. The item named create shows the create
 * label and button. Every other item's name is a file path whose image Glide loads with a size
 * override. Taps are reported through ItemListener, and a thumbnail tap decodes the whole file
 * into a Bitmap on the main thread before passing it on.
 */
package app.gdt.watermark.feature.created;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.gdt.watermark.model.NamedStamp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gdt.addwatermark.R;

import java.io.File;
import java.util.List;

public class CreatedListAdapter extends RecyclerView.Adapter<CreatedListAdapter.ItemHolder> {
    /**
     * items is the caller's list held by reference; the fragment builds a new list and a new
     * adapter on each reload.
     */
    List<NamedStamp> items;
    ItemListener listener;
    /**
     * The context is taken from the parent in onCreateViewHolder, which runs before any bind, and
     * Glide uses it in onBindViewHolder.
     */
    Context context;
    public CreatedListAdapter(List<NamedStamp> items)
    {
        this.items = items;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView createLabel;
        ImageView watermarkButton;

        public ItemHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imv);
            createLabel = itemView.findViewById(R.id.tvCreate);
            watermarkButton = itemView.findViewById(R.id.img_create_watermark);

            // Click handlers are attached only if a listener exists when the holder is built.
            // getAdapterPosition is read at click time, and that item's name is decoded as a file
            // path.
            if (listener != null) {
                createLabel.setOnClickListener(v -> listener.onCreateClicked());
                watermarkButton.setOnClickListener(v -> listener.onCreateClicked());
                thumbnail.setOnClickListener(v -> {
                    listener.onImageSelected(BitmapFactory.decodeFile(items.get(getAdapterPosition()).getName()));
                });

            }
        }
    }

    @Override
    public CreatedListAdapter.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).
                inflate(R.layout.item_create, parent, false);
        new CircularProgressDrawable(context);

        return new CreatedListAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CreatedListAdapter.ItemHolder holder, int position) {
        // Both branches set all three visibilities because holders are recycled between the create
        // cell and image cells. INVISIBLE rather than GONE keeps each cell's layout size.
        if (items.get(position).getName().equals("create")) {
            holder.createLabel.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.INVISIBLE);
            holder.watermarkButton.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnail.setVisibility(View.VISIBLE);
            Glide.with(context).load(new File(items.get(position).getName())).apply(new RequestOptions().override(250, 0)).into(holder.thumbnail);
            holder.createLabel.setVisibility(View.INVISIBLE);
            holder.watermarkButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}
