/*
 * Shows preset rows from a database cursor in a list, and sends the tapped preset's five band
 * values to a listener. The constructor reads three theme colours once and passes them to every
 * view holder. A tap goes from onPresetApplied to selectPreset, which stores the row in
 * selectedPosition and marks it on the cursor. The five "band" columns are then read from that
 * row. Filtering goes through a lazily created CursorFilter, which calls queryCursor with the
 * typed constraint.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.annotation.NonNull;

import com.melnotec.R;
import com.melnotec.viewholder.PresetCursorViewHolder;

import app.callback.IndicesListener;
import app.db.PresetCursor;
import cursor.CursorFilter;

public class PresetFilterAdapter extends BaseCursorAdapter<PresetCursorViewHolder, PresetCursor> {

    private final LayoutInflater inflater;
    private final int colorA;
    private final int colorB;
    private final int colorC;
    /**
     * Row index of the last tapped preset; -1 means nothing has been tapped yet. It is public so
     * callers outside the adapter can read it.
     */
    public int selectedPosition = -1;
    private IndicesListener bandListener;

    public PresetFilterAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
        final Resources.Theme theme = context.getTheme();
        // Order matters: indices 0, 1 and 2 of the TypedArray map to colorA, colorB and colorC. An
        // attribute missing from the theme falls back to black.
        final int[] colorAttrs = new int[] { R.attr.color42, R.attr.color29, R.attr.color10 };
        final TypedArray ta = theme.obtainStyledAttributes(colorAttrs);
        colorA = ta.getColor(0, Color.BLACK);
        colorB = ta.getColor(1, Color.BLACK);
        colorC = ta.getColor(2, Color.BLACK);
        // The TypedArray must be recycled once its colours have been read, or the pooled array
        // stays held.
        ta.recycle();
    }

    private void onPresetApplied(final PresetCursorViewHolder holder, final View view) {
        try {
            final int position = holder.getAdapterPosition();
            // selectPreset sets selectedPosition to this position, so the next line moves to the
            // tapped row.
            final PresetCursor cursor = selectPreset(position);
            cursor.moveToPosition(selectedPosition);
            final int band1 = cursor.getInt(cursor.getColumnIndex("band1"));
            final int band2 = cursor.getInt(cursor.getColumnIndex("band2"));
            final int band3 = cursor.getInt(cursor.getColumnIndex("band3"));
            final int band4 = cursor.getInt(cursor.getColumnIndex("band4"));
            final int band5 = cursor.getInt(cursor.getColumnIndex("band5"));
            // Bands are sent in column order band1 to band5, so the listener gets a five-element
            // array indexed 0 to 4.
            if(bandListener != null)bandListener.onIndicesChanged(new int[]{band1, band2, band3, band4, band5});
            // Rebinds every row so the holders can redraw against the new selection.
            notifyDataSetChanged();
        }
        catch (Exception e) {
            // Any failure while reading the row is printed and swallowed, and the listener is not
            // called.
            e.printStackTrace();
        }
    }

    @Override
    public void swapCursor(PresetCursor cursor) {
        swapCursor2(cursor);
    }

    @Override
    public void bindViewHolder(final PresetCursorViewHolder holder, final PresetCursor cursor, final CharSequence constraint) {
        // The constraint is ignored; each row binds the same way whether or not a filter is
        // active.
        holder.bind(cursor);
    }

    @Override
    public Filter getFilter() {
        // Built once on first use and then reused on later calls.
        if (filter == null) filter = new CursorFilter<>(this);
        return filter;
    }

    @NonNull
    @Override
    public PresetCursorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final PresetCursorViewHolder holder = new PresetCursorViewHolder(inflater.inflate(R.layout.presets_item,parent,false),colorA,colorB,colorC);
        holder.itemView.setOnClickListener(view -> onPresetApplied(holder,view));
        return holder;
    }

    @Override
    public PresetCursor queryCursor(final CharSequence constraint) {
        // With no query provider the current cursor is returned unfiltered, so any constraint has
        // no effect.
        if (filterQueryProvider != null) return new PresetCursor(filterQueryProvider.runQuery(constraint));
        return cursor;
    }

    @Override
    public CharSequence convertToText(CursorWrapper wrapper) {
        // A null wrapper gives an empty string rather than throwing.
        if(wrapper == null)return "";
        return wrapper.toString();
    }

    public void setBandListener(final IndicesListener bandListener){
       this.bandListener = bandListener;
    }

    // Remembers the chosen row and marks it in the current cursor
    public PresetCursor selectPreset(final int position){
        selectedPosition = position;
        final PresetCursor cursor = getCursor();
        cursor.setSelection(selectedPosition);
        return cursor;
    }
}
