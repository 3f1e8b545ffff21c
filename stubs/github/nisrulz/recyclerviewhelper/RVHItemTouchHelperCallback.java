// Stand-in for the recyclerviewhelper library, which no registry here serves: drag up and down after a long press to move
// an item, swipe it away to remove it.
package github.nisrulz.recyclerviewhelper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class RVHItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final RVHAdapter adapter;
    private final boolean longPressDrag, swipe;
    private final int swipeFlags;

    public RVHItemTouchHelperCallback(RVHAdapter adapter, boolean longPressDrag, boolean swipe, boolean swipeLeftAndRight) {
        this.adapter = adapter;
        this.longPressDrag = longPressDrag;
        this.swipe = swipe;
        swipeFlags = swipeLeftAndRight ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : ItemTouchHelper.END;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipe;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition(), direction);
    }
}
