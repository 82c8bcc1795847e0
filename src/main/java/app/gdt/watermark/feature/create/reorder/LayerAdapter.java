/*
 * Shows the layers of the editing canvas in a RecyclerView, with a thumbnail for a sticker and a
 * label for a text overlay, plus a lock button on each row. As a ReorderListener it receives drag
 * events from ReorderCallback, swaps entries in its list and passes the end of a drag on to a
 * DragListener. The adapter holds the caller's list itself, not a copy, so the swaps change the
 * list the caller sees and getItems returns that same list.
 */
package app.gdt.watermark.feature.create.reorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.feature.WSView.HandleView;
import app.gdt.watermark.feature.WSView.sticker.StickerView;
import app.gdt.watermark.feature.WSView.transform.TransformOverlay;

import com.gdt.addwatermark.R;

import java.util.List;

public class LayerAdapter  extends RecyclerView.Adapter<LayerAdapter.ItemHolder> implements ReorderCallback.ReorderListener {
  List<LayerItem> items;
  Context context;
  DragListener listener;
  int selectedIndex = -1;

  public LayerAdapter(List<LayerItem> items){
    this.items = items;
  }

  /**
   * Swaps the entries in place. Example: [A,B,C] with from=1 and to=2 gives [A,B] after the first
   * remove, [A,B,B] after the add, [A,B] again after the second remove, and [A,C,B] at the end.
   */
  private void swapItems(int from, int to){
    LayerItem fromItem = items.get(from);
    LayerItem toItem = items.get(to);

    items.remove(to);
    items.add(to, fromItem);

    items.remove(from);
    items.add(from, toItem);
  }

  public void attachLayoutManager(LinearLayoutManager linearLayoutManager){
  }

  public void setListener(DragListener listener){
    this.listener = listener;
  }


  @Override public void onBindViewHolder(ItemHolder viewHolder, int position) {
    LayerItem item = items.get(position);

    // If it's a sticker, show image and hide text. If it's a text overlay,
    //  hide image and show text.
    if (item.layer instanceof StickerView) {
      viewHolder.imageView.setVisibility(View.VISIBLE);
      viewHolder.titleView.setVisibility(View.INVISIBLE);
      viewHolder.imageView.setImageBitmap(item.thumbnail);
    }

    else if (item.layer instanceof TransformOverlay) {
      viewHolder.imageView.setVisibility(View.INVISIBLE);
      viewHolder.titleView.setVisibility(View.VISIBLE);
      viewHolder.titleView.setText(item.label);
    }

    // Also show current state of lock/unlock on list
    boolean toggled = item.layer.toggled;
    // A toggled layer shows the lock icon and an untoggled one shows the unlock icon, so this icon
    // follows every toggleState call once the row is rebound.
    viewHolder.lockButton.setImageResource(toggled ? R.drawable.ic_lock : R.drawable.ic_unlock);
  }

  @Override public int getItemCount() {
    return items.size();
  }

  public void setItems(List<LayerItem> items){
    this.items = items;
    notifyDataSetChanged();
  }

  @Override public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The context is kept from the parent here because the adapter is built with only a list.
    context = parent.getContext();
    View view = LayoutInflater.from(context).inflate(R.layout.item_layer, parent, false);

    return new ItemHolder(view);
  }

  @Override public void onItemMoved(int from, int to) {
    swapItems(from, to);

    // Move animation first, then rebinding both rows refreshes their lock icons. The payload lets
    // the item animator keep each row's holder, so the dragged row stays in the drag.
    notifyItemMoved(from, to);
    notifyItemChanged(from, true);
    notifyItemChanged(to, true);
  }

  /**
   * Scales the thumbnail back to normal size over 50 ms when the drag ends, then lets the listener
   * act on the new order.
   */
  @Override public void onItemCleared(ItemHolder holder) {
    holder.imageView.animate().scaleX(1.0F).setDuration(50L).start();
    holder.imageView.animate().scaleY(1.0F).setDuration(50L).start();
    listener.onDragEnded();
  }

  /**
   * Enlarges the thumbnail to 120% over 50 ms while the row is picked up.
   */
  @Override public void onItemSelected(ItemHolder holder) {
    holder.imageView.animate().scaleX(1.2F).setDuration(50L).start();
    holder.imageView.animate().scaleY(1.2F).setDuration(50L).start();
  }

  public class ItemHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    TextView titleView;
    ImageButton lockButton;

    public ItemHolder(View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.imv);
      titleView = itemView.findViewById(R.id.text);
      lockButton = itemView.findViewById(R.id.btnLock);

      // The position is read at click time and not at bind time, so after a reorder the click
      // toggles the layer now shown in this row and rebinds that row to update its icon.
      lockButton.setOnClickListener(v -> {
        HandleView layer = items.get(getAdapterPosition()).layer;
        layer.toggleState();
        notifyItemChanged(getAdapterPosition());
      });
    }

  }

  public interface DragListener {
    void onDragEnded();
  }

  public List<LayerItem> getItems() {
    return items;
  }
}
