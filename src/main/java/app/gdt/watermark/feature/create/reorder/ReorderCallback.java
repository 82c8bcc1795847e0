/*
 * Sets up ItemTouchHelper for the layer list so that rows move only by a long press followed by a
 * vertical drag, with swiping turned off. Each move, each pick-up and each release is passed on to
 * a ReorderListener, which in practice is LayerAdapter. Its own callbacks then handle the list
 * changes and the row animations.
 */
package app.gdt.watermark.feature.create.reorder;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public class ReorderCallback extends ItemTouchHelper.Callback{
  private final ReorderListener listener;

  public ReorderCallback(ReorderListener listener){
    this.listener = listener;
  }

  /**
   * With swiping disabled and no swipe directions in getMovementFlags, onSwiped has nothing that
   * calls it, which is why its body is empty.
   */
  @Override public boolean isItemViewSwipeEnabled() {
    return false;
  }

  @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    // Both positions are adapter positions at the moment of the move. Returning true tells
    // ItemTouchHelper that the move took place, so it carries on dragging from the new slot.
    listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    return true;
  }

  @Override public boolean isLongPressDragEnabled() {
    return true;
  }

  /**
   * Allows up and down dragging only, with no swipe direction.
   */
  @Override public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
  }

  @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

  }

  @Override public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // After the base clear, the released row is reported as cleared.
    super.clearView(recyclerView, viewHolder);
    // Only rows of LayerAdapter are reported, so a holder of any other type is cleared without
    // telling the listener.
    if (viewHolder instanceof LayerAdapter.ItemHolder) {
      LayerAdapter.ItemHolder holder = (LayerAdapter.ItemHolder) viewHolder;
      listener.onItemCleared(holder);
    }
  }

  @Override public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    // An idle state with a null holder comes when a drag ends, and that case is handled by
    // clearView instead.
    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
      if (viewHolder instanceof LayerAdapter.ItemHolder) {
        LayerAdapter.ItemHolder holder = (LayerAdapter.ItemHolder) viewHolder;
        // Any non-idle state, such as drag start, reports the row as selected.
        listener.onItemSelected(holder);
      }
    }
  }

  public interface ReorderListener {
    void onItemMoved(int from, int to);

    void onItemCleared(LayerAdapter.ItemHolder holder);

    void onItemSelected(LayerAdapter.ItemHolder holder);
  }

}
