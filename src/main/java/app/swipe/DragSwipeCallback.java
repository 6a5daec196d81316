/*
 * Lets the user long-press and drag scene rows up or down in a RecyclerView and reports the
 * reordering to a RangeListener. A ToggleViewHolder row directly below a dragged scene row is
 * translated and darkened along with it. Each accepted step in onMove reports onRangeChanged, or
 * onRangeRemoved once a toggle row is known to follow, and records the first start and the latest
 * end position. clearView then adjusts the end for the toggle row, reports onRangeAdded and resets
 * the shared fields. onCleared is sent once when a drag begins, guarded by dragStarted until
 * clearView resets it.
 */
package app.swipe;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SceneAdapter;

import com.melnotec.viewholder.ToggleViewHolder;
import com.melnotec.viewholder.SceneViewHolder;

import app.model.HSlot;

import app.items.ViewConfig;

import app.callback.RangeListener;
import app.callback.LifecycleListener;

import app.util.LiquidApplication;

public class DragSwipeCallback extends ItemTouchHelper.Callback {

    /**
     * First adapter position of the current drag and the latest target position accepted by
     * onMove; -1 means no move has been recorded yet, and clearView sets both back to -1.
     */
    private int fromPosition = -1;
    private int toPosition = -1;
    /**
     * Set when the first drag state arrives, so onCleared fires only once per gesture.
     */
    private boolean dragStarted = false;
    /**
     * True once onMove sees a ToggleViewHolder right after the dragged row; it switches step
     * reports to onRangeRemoved and makes clearView shift the final position.
     */
    private boolean hasHeaderAfter = false;

    private final RangeListener listener;

    public DragSwipeCallback(RangeListener listener) {
        this.listener = listener;
    }

    /**
     * Darkens the area the view occupies after the drag offset: the clip is the view's decorated
     * vertical bounds and its left and right edges, all shifted by dX and dY, and the fill is
     * translucent black. save/restore keeps the clip and translation from leaking into later
     * drawing on the shared canvas.
     */
    private void drawOverlay(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) return;

        int top = manager.getDecoratedTop(view);
        int bottom = manager.getDecoratedBottom(view);

        canvas.save();
        float _dX = view.getLeft() + dX;
        float _dY = top + dY;

        canvas.clipRect(_dX, _dY, view.getRight() + dX, bottom + dY);
        canvas.translate(view.getLeft() + dX, _dY);

        canvas.drawColor(0x33000000);

        canvas.restore();
    }

    /**
     * 0x3 is UP|DOWN in ItemTouchHelper's direction bits, so only scene rows whose position passes
     * isMovableAt can be dragged, and only vertically.
     */
    private int getDragFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        boolean dragEnabled = isMovableAt(recyclerView, viewHolder.getAdapterPosition());
        return viewHolder instanceof SceneViewHolder && dragEnabled ? 0x3 : 0;
    }

    /**
     * Returns false when no adapter is attached. The adapter must be a SceneAdapter whose items
     * are HSlot values wrapping ViewConfig, or the casts throw.
     */
    private Boolean isMovableAt(final RecyclerView recyclerView, int newPosition) {
        final SceneAdapter adapter = (SceneAdapter)recyclerView.getAdapter();
        if (adapter == null) return false;
        // When an item is selected at an index above 0, positions after it are shifted down by one
        // before indexing the items list; e.g. selectedIndex 2 and position 5 read items[4].
        if (adapter.getSelectedIndex() > 0 && newPosition > adapter.getSelectedIndex()) --newPosition;
        // A position at or past the end of the list is movable; otherwise only a collapsed
        // ViewConfig is, unless LiquidApplication.debugEnabled allows every row.
        final boolean dragEnabled = newPosition >= adapter.getItems().size() || !((ViewConfig) ((HSlot) adapter.getItems().get(newPosition)).getValue()).expanded || LiquidApplication.debugEnabled;
        return dragEnabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any drag or swipe state pauses a holder that implements LifecycleListener; clearView
        // resumes it.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof LifecycleListener) {
            ((LifecycleListener) viewHolder).onStop();
        }
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && !dragStarted) {
            dragStarted = true;
            listener.onCleared();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * Swipe flags are 0 in getMovementFlags, so no swipe completes here.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {

    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Only a drag that ended on a different position than it started produces a move report.
        if (fromPosition != -1 && toPosition != -1 && fromPosition != toPosition) {
            dragStarted = false;
            // When a toggle row travelled with the dragged row, the end position is corrected:
            // moving up onto a toggle row steps back one, and any other downward move steps
            // forward one. E.g. from 3 to 6 with a scene row at 6 reports (3, 7).
            if (hasHeaderAfter) {
                if (recyclerView.findViewHolderForLayoutPosition(toPosition) instanceof ToggleViewHolder) {
                    if (fromPosition > toPosition) toPosition--;
                } else {
                    if (toPosition > fromPosition) toPosition++;
                }
            }
            hasHeaderAfter = false;
            listener.onRangeAdded(fromPosition, toPosition);
        }
        // A drag that came back to its start position still reports onRangeAdded with equal
        // bounds; a drag with no accepted move reports nothing.
        if (fromPosition == toPosition && fromPosition != -1) listener.onRangeAdded(fromPosition, toPosition);
        toPosition = fromPosition = -1;
        dragStarted = false;
        hasHeaderAfter = false;
        // Restores full opacity and resumes the holder paused in onSelectedChanged.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof LifecycleListener) {
            ((LifecycleListener) viewHolder).onStart();
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(getDragFlags(recyclerView, viewHolder),
                0);
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Swipe offsets are ignored, so nothing is drawn for them. For a drag, the next row is
        // looked up by layout position and, if it is a toggle row, gets the same default
        // translation so both rows move as one.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            RecyclerView.ViewHolder afterHolder = recyclerView.findViewHolderForLayoutPosition(viewHolder.getAdapterPosition() + 1);
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            if (afterHolder instanceof ToggleViewHolder) {
                super.onChildDraw(canvas, recyclerView, afterHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }
    }

    @Override
    public void onChildDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,  float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            View v = viewHolder.itemView;
            if (isCurrentlyActive) {
                drawOverlay(canvas, recyclerView, v, dX, dY);
            }
            // fromPosition == -1 covers the time before the first onMove, when hasHeaderAfter has
            // not been set yet, so a following toggle row is darkened from the start of the drag.
            if (hasHeaderAfter || (fromPosition == -1)) {
                RecyclerView.ViewHolder after = recyclerView.findViewHolderForLayoutPosition(viewHolder.getAdapterPosition() + 1);
                if (after instanceof ToggleViewHolder) {
                    if (isCurrentlyActive) {
                        drawOverlay(canvas, recyclerView, after.itemView, dX, dY);
                    }
                }
            }
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Items of different view types never swap.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (target instanceof SceneViewHolder) {
            // Once set, hasHeaderAfter stays true until clearView, even if a later step has no
            // toggle row after it.
            RecyclerView.ViewHolder after = recyclerView.findViewHolderForLayoutPosition(viewHolder.getAdapterPosition() + 1);
            if (after instanceof ToggleViewHolder) {
                hasHeaderAfter = true;
            }
            int startPos = viewHolder.getAdapterPosition();
            int endPos = target.getAdapterPosition();
            // The target position must also be movable; refusing it leaves the adapter unchanged
            // for this step.
            final Boolean dragEnabled = isMovableAt(recyclerView, endPos);
            if (!dragEnabled) return false;
            // Each step reports its own start and end; only the first start and the latest end are
            // kept for clearView.
            if (!hasHeaderAfter) {
                listener.onRangeChanged(startPos, endPos);
            } else listener.onRangeRemoved(startPos, endPos);
            if (fromPosition == -1) fromPosition = startPos;
            toPosition = endPos;
            // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the
            // dragged holder from endPos.
            return true;
        } else return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * The item must be moved half its width to count as swiped.
     */
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder holder) {
        return 0.5f;
    }
}
