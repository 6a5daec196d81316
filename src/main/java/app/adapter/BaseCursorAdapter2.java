/*
 * Adds one expandable item to a cursor-backed RecyclerView adapter: expandedIndex marks the
 * expanded item and headerCount extra rows sit right after it, so view types, item lookup and the
 * item count all account for that block. expandGroup toggles the block and sends the matching
 * insert and remove notifications, and adjustPosition maps a tapped adapter position back to an
 * item position. A shared ProgressRefresher, posted on a main-thread Handler, pushes playback
 * progress into one holder every 500 ms while its view is shown and both refresh flags are set.
 */
package app.adapter;

import android.content.Context;
import android.database.CursorWrapper;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.viewholder.BaseViewHolder;

import app.callback.AdapterListener;

import app.util.MainActivity;
import app.util.MediaRepository;

public abstract class BaseCursorAdapter2<VH extends RecyclerView.ViewHolder, T extends CursorWrapper> extends BaseCursorAdapter<VH, T> {
    protected final Context context;
    protected RecyclerView recyclerView;
    protected AdapterListener expandListener;
    /**
     * Set to -1 when nothing is expanded; each reset in this class also zeroes headerCount, which
     * keeps the position shifts below at zero.
     */
    int expandedIndex;
    private boolean autoRefresh = true;
    private boolean refreshEnabled = false;
    /**
     * run() reposts this same field, so each tick updates whichever holder setHolder gave it last.
     */
    BaseCursorAdapter2<VH,T>.ProgressRefresher refreshTask = new BaseCursorAdapter2.ProgressRefresher();
    Handler handler = new Handler(Looper.getMainLooper());
    private boolean groupExpanded;
    int lastPosition, selectedPosition;

    BaseCursorAdapter2(Context context) {
        super();
        this.context = context;
        expandedIndex = -1;
    }


    @Override
    public int getItemViewType(int position) {
        int expandedIndex = this.expandedIndex;
        // Uses the same inserted-row range for which getItem returns null.
        if (expandedIndex >= 0 && position > expandedIndex && position <= expandedIndex + headerCount)
            return 1;
        return 0;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    @Override
    public final void onBindViewHolder(VH viewHolder, int position) {
        // Inserted rows reach bindViewHolder with a null item, since getItem returns null for
        // them.
        if (position < getItemCount() & position >= 0)
            bindViewHolder(viewHolder, getItem(position), constraint);
    }



    @Override
    public T getItem(int position) {
        // The inserted row below the expanded item has no cursor data
        int expandedIndex = this.expandedIndex;
        // Rows expandedIndex + 1 to expandedIndex + headerCount are inserted rows with no item,
        // and later positions step back over them: with 3 and 1, position 4 gives null and
        // position 5 reads item 4.
        if (expandedIndex >= 0 && position > expandedIndex && position <= expandedIndex + headerCount)
            return null;
        else if(position> expandedIndex + headerCount)
            return super.getItem(position - headerCount);
        return super.getItem(position);
    }



    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    /**
     * An idle state turns autoRefresh off without calling onDataChanged; any other state turns it
     * on and calls onDataChanged.
     */
    public void onScrollStateChanged(int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            autoRefresh = false;
            return;
        }
        autoRefresh = true;
        onDataChanged();
    }


    int expandGroup(int tappedPosition) {
        // An item has been clicked, work out whether to expand or collapse
        groupExpanded = false;
        int headerCount = this.headerCount;
        int expandedIndex = this.expandedIndex;
        if (expandedIndex != -1) {
            notifyItemRangeRemoved(expandedIndex + 1, headerCount);
            this.expandedIndex = -1;
            this.headerCount = 0;
            // Shifts a tap that lies past the removed block so it still names the same item; an
            // old expansion at 2 with one row turns a tap on 5 into 4.
            if (tappedPosition > expandedIndex) tappedPosition -= headerCount;
        }
        // Compared with the old index, so tapping the expanded item again only collapses it and
        // returns -1.
        if (expandedIndex != tappedPosition) {
            // Item has not been expanded previously
            this.expandedIndex = tappedPosition;
            cursor.moveToPosition(this.expandedIndex);
            headerCount = 1; // No. items to insert
            this.headerCount = headerCount;
            notifyItemRangeInserted(this.expandedIndex + 1, 1);
        }
        return this.expandedIndex;
    }

    public int getCursorCount() {
        return cursor == null ? 0 : cursor.getCount();
    }


    /**
     * Any exception here, including one from the static playback service, is logged and gives 0.
     */
    int getSongProgress() {
        try {
            long duration = MainActivity.playbackService.getSongDuration();
            long ofs = MainActivity.playbackService.getCurrentPosition();
            return MediaRepository.getInstance().dataCache.percentOf(ofs, duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean isExpanded() {
        return expandedIndex >= 0;
    }

    /**
     * With expandedIndex 2 and headerCount 1, position 5 gives 4; positions up to 2 pass through
     * unchanged.
     */
    int adjustPosition(int tappedPosition) {
        int expandedIndex = this.expandedIndex;
        if (expandedIndex == -1) return tappedPosition;
        int headerCount = this.headerCount;
        if (tappedPosition > expandedIndex) {
            tappedPosition -= headerCount;
        }
        return tappedPosition;
    }

    /**
     * Only the listener is told, with -1 and zero counts; no RecyclerView notification is sent
     * from here.
     */
    public void collapse() {
        expandedIndex = -1;
        headerCount = 0;
        if (expandListener != null)
            expandListener.onAdapterChanged(this, -1, 0, 0);
    }

    public void setExpandListener(AdapterListener listener) {
        expandListener = listener;
    }


    @Override
    public int getItemCount() {
        // If the cursor has become empty, reset the expanded index
        if (cursor != null && cursor.getCount() == 0 && expandedIndex >= 0) {
            if (expandListener != null)
                expandListener.onAdapterChanged(this, -1, 0, 0);
            expandedIndex = -1;
            headerCount = 0;
            return 0;
        }

        if (expandedIndex < 0)
            return cursor != null ? cursor.getCount() : 0;
        return cursor != null ? headerCount + cursor.getCount() : 0;
    }

    abstract protected void onDataChanged();

    protected class ProgressRefresher implements Runnable {
        private RecyclerView.ViewHolder holder = null;

        ProgressRefresher() {

        }

        private void refreshProgress() {
            try {
                int p = getSongProgress();
                if (holder != null)
                    ((BaseViewHolder) holder).setProgress(p);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        void setHolder(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            refreshProgress();
            // Reposts only while the holder's view is shown and both flags are true; otherwise
            // polling stops until refreshTask is posted again.
            if (holder != null && holder.itemView.isShown()) {
                if (autoRefresh && refreshEnabled)
                    handler.postDelayed(refreshTask, 500);
            }
        }
    }
}
