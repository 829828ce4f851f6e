/*
 * Turns long-press drags and swipes on a RecyclerView into calls on an
 * OnItemTouchCallbackListener. ItemTouchHelper calls getMovementFlags to learn which directions a
 * row may move. It calls onMove each time the dragged row crosses another, onSwiped when a row is
 * swiped out, and clearView when the gesture ends. dragFrom and dragTo carry the first and latest
 * positions of one drag across those calls, so complete reports the whole drag once, after the
 * step-by-step onMove calls, and clearView resets them for the next gesture.
 */
package com.fenlenia.lsplat.bitdog.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback that lets a list be reordered by long-press drag and its rows be swiped
 * away. Rows move along the list's own axis and are swiped across it: a horizontal strip drags
 * left/right and swipes up/down, a vertical list the other way round; a grid drags in all four
 * directions and does not swipe. The adapter does the actual work through
 * OnItemTouchCallbackListener.
 */
public class SimpleItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * May be null: every call on it is guarded, so gestures still run but nothing is reported.
     */
    private final OnItemTouchCallbackListener listener;
    /** Position where the current drag started, -1 when no drag is going on. */
    private int dragFrom = -1;
    /**
     * Position of the last row the dragged row was moved onto; it only means something while
     * dragFrom is not -1.
     */
    private int dragTo = -1;

    public SimpleItemTouchCallback(OnItemTouchCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        int dragFlags;
        int swipeFlags;
        // GridLayoutManager extends LinearLayoutManager, so the grid test must come first or grids
        // would fall into the linear branches.
        if (lm instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else if (lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        } else {
            // Vertical linear lists, other layout managers and a missing layout manager all end up
            // here.
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A holder whose adapter position is not known refuses the move, so no NO_POSITION index
        // reaches the listener or the drag record.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false;
        }
        // Only the first step of a drag sets dragFrom. Example: a row dragged from 2 over 3 and
        // then 4, once the adapter has moved it, gives onMove(2,3), onMove(3,4) and, at the drop,
        // complete(2,4).
        if (dragFrom == -1) {
            dragFrom = from;
        }
        dragTo = to;
        if (listener != null) {
            listener.onMove(from, to);
        }
        // True tells ItemTouchHelper the move happened, so the drag continues from the new
        // position.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Swipes leave dragFrom at -1, so the clearView that follows a swipe never calls complete.
        if (position != RecyclerView.NO_POSITION && listener != null) {
            listener.onSwiped(position);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A drag ends here: report where it started and where the row was dropped.
        if (dragFrom != -1 && listener != null) {
            listener.complete(dragFrom, dragTo);
        }
        // Reset even when there is no listener, so the next gesture starts with no drag on record.
        dragFrom = -1;
        dragTo = -1;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Any row can start a drag with a long press; nothing here limits which rows may move.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swiping is on for every layout, but grids still cannot swipe because getMovementFlags
        // gives them no swipe directions.
        return true;
    }

    /**
     * Implemented by the adapter whose rows are moved or swiped.
     */
    public interface OnItemTouchCallbackListener {

        /** The row at position was swiped out of the list. */
        void onSwiped(int position);

        /** The dragged row passed over another: srcPosition now belongs at targetPosition. */
        void onMove(int srcPosition, int targetPosition);

        /** A drag ended; the row that started at srcPosition was dropped at targetPosition. */
        void complete(int srcPosition, int targetPosition);
    }
}
