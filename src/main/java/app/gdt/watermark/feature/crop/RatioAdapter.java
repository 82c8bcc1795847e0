/*
 * Backs the horizontal ratio list. Item count and labels come from RatioCallbacks, and taps go
 * back through onItemClicked with the adapter position. Binding sizes each item's button to the
 * ratio's shape and stores the parsed width-to-height factor in ratios, which getRatio serves. The
 * chosen item is kept in selectedPosition, and setSelectedPosition reports old and new positions
 * through onSelectionChanged so the owner can recolor visible items.
 */
package app.gdt.watermark.feature.crop;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gdt.addwatermark.R;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {
    int selectedPosition = 0;
    int previousPosition = selectedPosition;
    int itemWidth;
    RatioCallbacks callbacks;
    float[] ratios;
    Context context;
    public interface RatioCallbacks {
        int getCount();
        Object getItem(int position);
        void onItemClicked(int position);
        void onSelectionChanged(int previousPosition, int newPosition);
    }
    public RatioAdapter(RatioCallbacks callbacks) {
        this.callbacks = callbacks;
        // Length is fixed from getCount at construction; every entry starts at 0 and is filled
        // only when its position is bound.
        ratios = new float[callbacks.getCount()];
    }
    @Override
    public RatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View adapterLayout = LayoutInflater.from(context)
                .inflate(R.layout.item_ratio, parent, false);
        // 25 dp in pixels for this display, so 75 px at density 3; it is the width of every ratio
        // button and the base for computeHeight.
        itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
        return new RatioViewHolder(adapterLayout);
    }
    @Override
    public void onBindViewHolder(RatioViewHolder holder, int position) {
        String ratio = (String) callbacks.getItem(position);
        // The selected item gets the highlight color on bind, which covers items that were
        // off-screen when onSelectionChanged ran.
        holder.textView.setTextColor(selectedPosition == position
                ? context.getResources().getColor(R.color.selected)
                : context.getResources().getColor(R.color.white));
        holder.textView.setText(ratio);
        // "0" is shown as "Free" with a square itemWidth by itemWidth button and stores 0, which
        // CropActivity reads as free-crop mode.
        if (ratio.equals("0")) {
            holder.ratioButton.setVisibility(View.VISIBLE);
            holder.imageButton.setVisibility(View.INVISIBLE);
            ratios[0] = 0;
            holder.textView.setText("Free");
            holder.ratioButton.getLayoutParams().height = itemWidth;
            holder.ratioButton.getLayoutParams().width = itemWidth;
            holder.ratioButton.setBackgroundResource(R.drawable.bg_btn_ratio);
            return;
        }
        // Always true here, since the "0" case has already returned.
        if (!ratio.equals("0")) {
            holder.ratioButton.setVisibility(View.VISIBLE);
            holder.imageButton.setVisibility(View.INVISIBLE);
            // A label without a colon gives index 0, so the width part is an empty string and
            // Float.parseFloat throws NumberFormatException.
            int index = findColonIndex(ratio);
            float ratioWidth = Float.parseFloat(ratio.substring(0, index));
            float ratioHeight = Float.parseFloat(ratio.substring(index + 1, ratio.length()));
            // Width stays itemWidth and height follows the ratio: at 75 px, "16:9" gives 75 /
            // 1.78, about 42 px after truncation, and "2:3" gives 112 px.
            float height = computeHeight(ratioWidth, ratioHeight);
            holder.ratioButton.getLayoutParams().height = (int) height;
            holder.ratioButton.getLayoutParams().width = itemWidth;
            ratios[position] = ratioWidth / ratioHeight;
            holder.imageButton.setVisibility(View.INVISIBLE);
        }
    }
    private float computeHeight(float ratioWidth, float ratioHeight) {
        return itemWidth / (ratioWidth / ratioHeight);
    }
    /**
     * Returns the index of the first colon, or 0 when there is none.
     */
    private int findColonIndex(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ':') return i;
        }
        return 0;
    }
    @Override
    public int getItemCount() {
        return callbacks.getCount();
    }
    /**
     * Both the button and the whole root layout forward taps, so a tap anywhere on the item
     * selects it.
     */
    public class RatioViewHolder extends RecyclerView.ViewHolder {
        Button ratioButton;
        ImageButton imageButton;
        TextView textView;
        ViewGroup rootLayout;
        public RatioViewHolder(View viewItem) {
            super(viewItem);
            ratioButton = viewItem.findViewById(R.id.btn);
            rootLayout = viewItem.findViewById(R.id.root);
            imageButton = viewItem.findViewById(R.id.imvRatio);
            textView = viewItem.findViewById(R.id.textRatio);
            ratioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onItemClicked(getAdapterPosition());
                }
            });
            rootLayout.setOnClickListener(view -> {
                callbacks.onItemClicked(getAdapterPosition());
            });
        }
    }
    /**
     * Returns 0 for the free entry and for any position not yet bound.
     */
    public float getRatio(int position) {
        return ratios[position];
    }
    /**
     * Notifies even when the position is unchanged, and does not redraw items itself; the visible
     * change comes from the callback.
     */
    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        callbacks.onSelectionChanged(previousPosition, selectedPosition);
    }
}
