/*
 * Shows the same kind of color list as square tiles. Real colors are painted into a small bitmap,
 * and the none and picker entries show their own views instead. Taps go through one container
 * view, which sorts the entry by its value and fires the matching ColorSelectListener callback. It
 * then moves the selection mask with setSelected and reports the row index. Selection is tracked
 * only as row indices held in the adapter.
 */
package app.gdt.watermark.feature.signature.t;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gdt.addwatermark.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ColorSquareAdapter extends RecyclerView.Adapter<ColorSquareAdapter.ColorSquareHolder> {

    Context context;
    List<Integer> colors;
    /**
     * A value of -1 means no row is selected. previousPosition keeps the last selected row so its
     * mask can be cleared.
     */
    int selectedPosition = -1;
    int previousPosition = -1;
    /**
     * May be null; taps are ignored until setListener is called.
     */
    ColorSelectListener listener;

    public ColorSquareAdapter(List<Integer> colors) {
        this.colors = colors;
    }

    public class ColorSquareHolder extends RecyclerView.ViewHolder {
        RoundedImageView colorImage;
        View maskView;
        View noneView;
        View pickerView;
        View containerView;
        public ColorSquareHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.imvColor);
            maskView = itemView.findViewById(R.id.mask);
            noneView = itemView.findViewById(R.id.imvNone);
            pickerView = itemView.findViewById(R.id.imvPicker);
            containerView = itemView.findViewById(R.id.item);
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorSquareHolder holder, int position) {
        // The value stays boxed, and the tests against the marker values unbox it, so a null entry
        // would throw here.
        Integer color = colors.get(position);

        // 23 marks the "none" entry, 24 the color picker entry
        if (color == 23) {
            holder.colorImage.setVisibility(View.INVISIBLE);
            holder.noneView.setVisibility(View.VISIBLE);
            holder.pickerView.setVisibility(View.INVISIBLE);
        } else if (color == 24) {
            holder.colorImage.setVisibility(View.INVISIBLE);
            holder.noneView.setVisibility(View.INVISIBLE);
            holder.pickerView.setVisibility(View.VISIBLE);
        } else {
            holder.colorImage.setVisibility(View.VISIBLE);
            holder.noneView.setVisibility(View.INVISIBLE);
            holder.pickerView.setVisibility(View.INVISIBLE);
            // A fresh 100 by 100 ARGB bitmap is filled with the color on every bind and handed to
            // the rounded image view.
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(color);
            holder.colorImage.setImageBitmap(bitmap);
        }

        // Set both ways on every bind, because recycled holders keep their previous visibility.
        if (selectedPosition == position) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.INVISIBLE);
        }

        // Unlike the edit list, the callback for the entry kind fires before setSelected. Nothing
        // happens at all while no listener is set.
        holder.containerView.setOnClickListener(view -> {
            if (listener != null) {
                if (color == 23) {
                    listener.onNoneSelected();
                } else if (color == 24) {
                    listener.onPickerSelected();
                } else {
                    listener.onColorSelected(color);
                }
                setSelected(position);
                listener.onItemSelected(position);
            }
        });
    }

    @NonNull
    @Override
    public ColorSquareHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_color_square, parent, false);
        return new ColorSquareHolder(view);
    }

    /**
     * Rebinds the old row first, then the new one. For example, moving from row 3 to row 7
     * notifies row 3 and then row 7. On the first pick the old index is -1.
     */
    public void setSelected(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }
}
