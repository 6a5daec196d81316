/*
 * Backs a RecyclerView with one CursorWrapper. The row count is the cursor's count, and getItem
 * moves that single cursor to the requested row and returns it. onBindViewHolder passes the
 * positioned cursor and the current filter text to the subclass's bindViewHolder, and skips closed
 * cursors. Every row shares the one cursor, so its values must be read during the bind.
 */
package app.adapter;

import android.database.CursorWrapper;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import cursor.CursorFilter;

public abstract class BaseCursorAdapter<VH extends RecyclerView.ViewHolder, T extends CursorWrapper>
        extends RecyclerView.Adapter<VH> implements Filterable, CursorFilter.CursorSource<T> {

    T cursor;
    public int headerCount;
    CursorFilter<T> filter;
    FilterQueryProvider filterQueryProvider;
    CharSequence constraint;

    @Override
    public void onBindViewHolder(VH holder, int position) {
        T c = getItem(position);
        if (c != null && !c.isClosed())
            bindViewHolder(holder, c, constraint);
    }

    @Override
    public T getCursor() {
        return cursor;
    }

    public void setFilterText(CharSequence constraint) {
        // Resetting headerCount along with a new constraint means subclasses that add headerCount
        // to their row count stop counting extra rows.
        headerCount = 0;
        this.constraint = constraint;
    }

    public T getItem(int position) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(position);
            return cursor;
        }
        return cursor;
    }

    /**
     * The old cursor is returned, not closed, so the caller decides what to do with it; every row
     * is redrawn.
     */
    public T swapCursor2(T newCursor) {
        final T old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();

        return old;
    }

    @SuppressWarnings("unused")
    public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
        this.filterQueryProvider = filterQueryProvider;
    }

    @Override
    public int getItemCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    public abstract void bindViewHolder(VH holder, T cursor, CharSequence s);
}
