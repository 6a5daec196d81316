/*
 * Extends the cursor adapter so that one row can be expanded. After the row at expandedIndex,
 * headerCount extra rows are shown from a subCursor that createHeaderCursor builds. Rows after
 * those are shifted back by headerCount when they are mapped to the main cursor.
 * updateHeaderPosition opens, moves or collapses the expansion and notifies the RecyclerView of
 * the removed and inserted ranges. removeHeader and an emptied cursor in getItemCount collapse it,
 * close the subCursor and report index -1 to expandListener.
 */
package app.adapter;

import android.content.Context;
import android.database.CursorWrapper;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.AdapterListener;

public abstract class HeaderCursorAdapter<VH extends RecyclerView.ViewHolder, T extends CursorWrapper>
        extends BaseCursorAdapter<VH, T> {

    protected RecyclerView recyclerView;
    T subCursor;
    protected final Context context;
    AdapterListener expandListener;
    public abstract T createHeaderCursor(T c);
    int savedPosition;
    /**
     * Adapter position of the expanded row, or -1 when none; positions expandedIndex + 1 through
     * expandedIndex + headerCount come from subCursor.
     */
    int expandedIndex;
    boolean suspended;

    HeaderCursorAdapter(Context context) {
        this.context = context;
        expandedIndex = -1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks the sub rows; for example, expandedIndex 3 with headerCount 2 gives
        // type 1 at positions 4 and 5.
        if (expandedIndex >= 0
                && position > expandedIndex
                && position <= expandedIndex + headerCount)
            return 1;

        return 0;
    }

    public boolean isSuspended() {
        return suspended;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        T c = getItem(position);
        bindViewHolder(holder, c, constraint);
    }

    public void setListener(AdapterListener listener) {
        this.expandListener = listener;
    }

    public void removeHeader() {
        if (expandListener != null)
            expandListener.onAdapterChanged(this, -1, 0, 0);
        // Callers run this from their filter query, off the UI thread, and then swap in a new
        // cursor, which redraws the list.
        T old = expandedIndex >= 0 ? subCursor : null;
        expandedIndex = -1;
        headerCount = 0;
        if (old != null)
            old.close();
    }

    @Override
    public T getItem(int position) {
        // Sub-row positions index into subCursor: with expandedIndex 3, position 5 reads subCursor
        // row 1.
        if (expandedIndex >= 0
                && position > expandedIndex
                && position <= expandedIndex + headerCount) {
            subCursor.moveToPosition(position - (expandedIndex + 1));
            return subCursor;
        }

        // Rows after the expansion skip the headerCount sub rows: with expandedIndex 3 and
        // headerCount 2, position 6 reads main row 4. With nothing expanded, -1 + 0 sends every
        // position here with no shift.
        if (position > expandedIndex + headerCount) {
            return super.getItem(position - headerCount);
        }

        return super.getItem(position);
    }

    int toDataPosition(int position) {
        if (expandedIndex == -1)
            return position;

        // Positions after the expanded row drop headerCount; for example, expandedIndex 2 with
        // headerCount 3 maps position 6 to row 3.
        return position > expandedIndex ? position - headerCount : position;
    }

    public int getRowCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public int getItemCount() {
        // An emptied main cursor cannot keep an expanded row, so this count call drops the
        // expansion and tells the listener before it returns 0.
        if (cursor != null && cursor.getCount() == 0 && expandedIndex >= 0) {
            if (expandListener != null)
                expandListener.onAdapterChanged(this, -1, 0, 0);
            expandedIndex = -1;
            headerCount = 0;
            subCursor.close();
            return 0; //cursor is empty while a group is expanded
        }

        if (expandedIndex < 0) {
            return cursor != null ? cursor.getCount() : 0;
        }

        if (cursor != null) {
            return cursor.getCount() + headerCount;
        } else {
            return 0;
        }
    }

    /**
     * Expands the row at identifier, collapsing any current expansion first; tapping the row that
     * is already expanded only collapses it. Example: row 2 is expanded with 3 sub rows and 7 is
     * tapped, so sub rows 3 to 5 are removed, identifier becomes 4 and row 4 expands. Returns the
     * new expandedIndex, or -1.
     */
    int updateHeaderPosition(int identifier) {
        suspended = false;
        int previousHeaderCount = headerCount;
        final int oldHeaderPosition = expandedIndex;

        if (oldHeaderPosition != -1) {
            notifyItemRangeRemoved(oldHeaderPosition + 1, previousHeaderCount);
            expandedIndex = -1;
            headerCount = 0;
            subCursor.close();

            if (identifier > oldHeaderPosition) {
                identifier = identifier - previousHeaderCount;
            }
        }

        if (oldHeaderPosition != identifier) {
            expandedIndex = identifier;
            // The main cursor is positioned on the chosen row so that createHeaderCursor builds
            // the sub rows from it.
            cursor.moveToPosition(expandedIndex);
            subCursor = createHeaderCursor(cursor);
            headerCount = subCursor.getCount();
            notifyItemRangeInserted(expandedIndex + 1, headerCount);
        }

        return expandedIndex;
    }
}
