package app.gdt.watermark.feature.create.reorder;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Drag-to-reorder callback that forwards moves and drag state to a ReorderListener; swiping does
 * nothing.
 */
public class ReorderCallback extends ItemTouchHelper.Callback{
  private final ReorderListener listener;

  public ReorderCallback(ReorderListener listener){
    this.listener = listener;
  }

  @Override public boolean isItemViewSwipeEnabled() {
    return false;
  }

  @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    // Positions are forwarded unchanged; the listener must update its data before returning true.
    listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    return true;
  }

  @Override public boolean isLongPressDragEnabled() {
    return true;
  }

  /**
   * Flags 3 allow up and down dragging only, with no swipe direction.
   */
  @Override public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // 3 = up | down drag directions, no swipe
    return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
  }

  @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

  }

  @Override public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // After the base clear, the released row is reported as selected.
    super.clearView(recyclerView, viewHolder);
    if (viewHolder instanceof LayerAdapter.ItemHolder) {
      LayerAdapter.ItemHolder myViewHolder = (LayerAdapter.ItemHolder) viewHolder;
      listener.onItemSelected(myViewHolder);
    }
  }

  @Override public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    // 0 is the idle action state
    if (actionState != 0) {
      if (viewHolder instanceof LayerAdapter.ItemHolder) {
        LayerAdapter.ItemHolder myViewHolder = (LayerAdapter.ItemHolder) viewHolder;
        // Any non-idle state, such as drag start, reports the row as cleared.
        listener.onItemCleared(myViewHolder);
      }
    }
  }

  public interface ReorderListener {
    void onItemMoved(int from, int to);

    void onItemSelected(LayerAdapter.ItemHolder myViewHolder);

    void onItemCleared(LayerAdapter.ItemHolder myViewHolder);
  }

}
