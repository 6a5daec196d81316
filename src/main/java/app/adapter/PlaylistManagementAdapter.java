/*
 * Lists playlists from a SongCursor with a checkbox per row and deletes the checked ones on
 * request. Checkbox clicks write their state into the cursor by adapter position. deleteSelected
 * later walks that checked state, reads each checked row's _id and asks MediaRepository to delete
 * the playlist. Filtering goes through a lazily created CursorFilter and queryCursor.
 */
package app.adapter;

import android.content.Context;
import android.database.CursorWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import at.markushi.ui.CircleAnimatedCheckBox;

import com.melnotec.R;
import com.melnotec.viewholder.PlaylistViewHolder;

import cursor.CursorFilter;

import app.db.SongCursor;

import app.util.MediaRepository;

public class PlaylistManagementAdapter extends BaseCursorAdapter<PlaylistViewHolder, SongCursor> {

    private final LayoutInflater inflater;
    private final Context context;
    private CharSequence prefix = null;

    public PlaylistManagementAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void bindViewHolder(PlaylistViewHolder holder, SongCursor cursor, CharSequence prefixToHighlight) {
        holder.bind(cursor, prefixToHighlight);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final PlaylistViewHolder holder= new PlaylistViewHolder(inflater.inflate(R.layout.playlistmanagement_item, parent, false));
        final CircleAnimatedCheckBox checkbox = holder.getCheckBox();
        checkbox.setOnClickListener(v -> onItemCheckChanged(holder, checkbox, v));
        return holder;
    }

    private void onItemCheckChanged(final PlaylistViewHolder holder, final CircleAnimatedCheckBox checkbox, View v) {
        // The adapter position is used directly as the cursor row, so rows and positions must
        // match one to one.
        final int pos = holder.getAdapterPosition();
        getCursor().setChecked(pos,checkbox.isChecked());
    }

    @Override
    public CursorWrapper queryCursor(CharSequence constraint) {
        if(filterQueryProvider != null){
            return new SongCursor(filterQueryProvider.runQuery(constraint));
        }
        return cursor;
    }

    public void deleteSelected(){

        SongCursor songCursor = getCursor();

        // Nothing happens when there is no cursor or its checkedItems is null.
        if(songCursor != null && songCursor.checkedItems != null)
        for( int i=0; i< songCursor.checkedItems.size(); i++){

            if(songCursor.checkedItems.get(i)){

                // A row that fails is skipped, and the loop continues with the next one.
                try{
                    // Index i in checkedItems is the cursor row, so the cursor is moved there
                    // before reading _id; it stays on the last checked row afterwards.
                    songCursor.moveToPosition(i);
                    long id = songCursor.getLong(songCursor.getColumnIndexOrThrow("_id"));

                    // The id is narrowed to int and sent as text. Example: _id 42 becomes "42".
                    MediaRepository.getInstance().deletePlaylistById(String.valueOf((int) id),context);
                }catch( Exception ex ){
                    //IGNORE
                }
            }

        }
    }

    @Override
    public void swapCursor(SongCursor cursor) {
        swapCursor2(cursor);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CursorFilter<>(this);
        }
        return filter;
    }

    @Override
    public CharSequence convertToText(final CursorWrapper cursor){
        return cursor == null ? "" : cursor.toString();
    }
}
