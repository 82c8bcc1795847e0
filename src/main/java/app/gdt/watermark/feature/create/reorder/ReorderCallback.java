package app.gdt.watermark.feature.create.reorder;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;

/**
 * Drag-to-reorder callback that forwards moves and drag state to a ReorderListener; swiping does
 * nothing.
 */
public class ReorderCallback extends f_2.f_3{
  private final ReorderListener listener;

  public ReorderCallback(ReorderListener listener){
    this.listener = listener;
  }

  @Override public boolean b() {
    return false;
  }

  @Override public boolean b(RecyclerView recyclerView, RecyclerView.d0 viewHolder, RecyclerView.d0 target) {
    // Positions are forwarded unchanged; the listener must update its data before returning true.
    listener.onItemMoved(viewHolder.f(), target.f());
    return true;
  }

  @Override public boolean c() {
    return true;
  }

  /**
   * Flags 3 allow up and down dragging only, with no swipe direction.
   */
  @Override public int c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
    // 3 = up | down drag directions, no swipe
    return f_2.f_3.d(3, 0);
  }

  @Override public void b(RecyclerView.d0 viewHolder, int i) {

  }

  @Override public void a(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
    // After the base clear, the released row is reported as selected.
    super.a(recyclerView, viewHolder);
    if (viewHolder instanceof LayerAdapter.ItemHolder) {
      LayerAdapter.ItemHolder myViewHolder = (LayerAdapter.ItemHolder) viewHolder;
      listener.onItemSelected(myViewHolder);
    }
  }

  @Override public void a(RecyclerView.d0 viewHolder, int actionState) {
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
