/*
 * Lists artists from an AlbumCursor2 and lets one artist expand into its songs, using view type 1
 * for song rows and any other type for artist rows. Clicking an artist runs createHeaderCursor,
 * which queries MediaStore for that artist's songs. The click then records the artist's data
 * position in savedPosition and reports the song count to expandListener. Clicking a song reopens
 * the same song cursor at the matching row, hands the artist id to the playback service and
 * broadcasts the song id. selectedId holds the playing song, and refreshSelection and
 * bindViewHolder push it into song rows so the highlight follows playback.
 */
package app.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;
import com.melnotec.viewholder.ArtistViewHolder;
import com.melnotec.viewholder.SelectableItemViewHolder;

import cursor.CursorFilter;

import app.db.AlbumCursor2;

import app.util.MainActivity;
import app.util.MediaRepository;

public class ArtistGroupAdapter extends HeaderCursorAdapter<RecyclerView.ViewHolder, AlbumCursor2> {

    /**
     * Columns fetched by createHeaderCursor for an artist's songs; onChildClicked reads _ID and
     * ARTIST_ID from them.
     */
    private final String[] projection = new String[]{
            BaseColumns._ID,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ARTIST_ID,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.DISPLAY_NAME,
            MediaStore.Audio.AudioColumns.DURATION
    };
    /**
     * _ID of the song shown as playing, kept as a string; null until a song is clicked or
     * setSelectedId is called.
     */
    private String selectedId;
    private final LayoutInflater inflater;

    public ArtistGroupAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Updates the playing state of song rows currently on screen only; rows bound later pick up
     * selectedId in bindViewHolder, so off-screen rows need no walk.
     */
    private void refreshSelection(){

        // The cast requires a LinearLayoutManager; any other layout manager throws
        // ClassCastException here.
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

        if(layoutManager == null) {
            return;
        }

        int   firstVisible = layoutManager.findFirstVisibleItemPosition();
                     firstVisible = layoutManager.findFirstVisibleItemPosition();

            for(int item=firstVisible ; item <= layoutManager.findLastVisibleItemPosition(); item++){

                int type = getItemViewType(item);

                // 1 = song row
                if(type == 1) {

                    AlbumCursor2 cursor = getItem(item);

                    // A visible position may still have no attached holder, and the instanceof
                    // check skips null as well as artist holders.
                    RecyclerView.ViewHolder h = recyclerView.findViewHolderForLayoutPosition(item);

                    if(h instanceof  SelectableItemViewHolder){
                        SelectableItemViewHolder holder = (SelectableItemViewHolder) h;
                        holder.updatePlayingState(cursor, selectedId);
                    }
                }
            }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int type) {

        // Any type other than 1 builds an artist row, so header rows and unknown types share that
        // layout.
        if(type != 1) {
             final ArtistViewHolder holder = new ArtistViewHolder(inflater.inflate(R.layout.listgroupartists_item, parent, false),
                    context );
            // The listener captures the holder rather than a position, so each click reads the
            // holder's current adapter position even after rows are inserted above it.
            holder.itemView.setOnClickListener(v -> onArtistClicked( holder, this, v));
            return holder;
        } else {

            final SelectableItemViewHolder holder = new SelectableItemViewHolder( inflater.inflate(R.layout.recyclerchild_item, parent, false) );

            holder.itemView.setOnClickListener(v -> onChildClicked( holder, v));
            return holder;
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused, so every call returns the same CursorFilter.
        if (filter == null) {
            filter = new CursorFilter<>(this);
        }
        return filter;
    }

    /**
     * Maps the clicked song row into the expanded artist's song cursor. The value from getAdapterPosition(), less
     * savedPosition and one for the header row, gives the song index. Example: savedPosition 3 and
     * getAdapterPosition() 5 give song index 1.
     */
    private void onChildClicked(final SelectableItemViewHolder holder, final View v){

        CursorWrapper cw = null;
        try {
            int pos = holder.getAdapterPosition();

            // createHeaderCursor reads the artist name from the cursor's current row, so the
            // cursor is first moved to the expanded artist saved by onArtistClicked.
            cursor.moveToPosition(savedPosition);
            cw = createHeaderCursor(cursor);
            cw.moveToPosition(pos - savedPosition - 1);

            selectedId = cw.getString(cw.getColumnIndexOrThrow(BaseColumns._ID));

            final String artist_id = cw.getString(cw.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST_ID));

            MainActivity.playbackService.setArtistsMediaList(artist_id);

            Intent intent = new Intent();
            intent.setAction("com.melnotec.playbackfrag");
            intent.putExtra("playsongID", selectedId);
            context.getApplicationContext().sendBroadcast(intent);


            // Closed before the refresh; the finally block closes it only when an exception
            // skipped this line.
            cw.close();

            refreshSelection();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cw != null && !cw.isClosed()) {
                cw.close();
            }
        }
    }

    /**
     * Redraws the visible artist rows against the current expandedIndex before a click changes it,
     * passing false to updateExpandState for each.
     */
    private void refreshArtistSelection(){

            LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

            if(layoutManager == null) {
                return;
            }

            int   firstVisible = layoutManager.findFirstVisibleItemPosition();
                         firstVisible = layoutManager.findFirstVisibleItemPosition();

                for(int item=firstVisible ; item <= layoutManager.findLastVisibleItemPosition(); item++){

                    int type = getItemViewType(item);

                    // 0 = artist header row
                    if(type == 0) {

                        AlbumCursor2 cursor = getItem(item);

                        RecyclerView.ViewHolder h = recyclerView.findViewHolderForLayoutPosition(item);

                        if(h instanceof  ArtistViewHolder){
                            ArtistViewHolder holder = (ArtistViewHolder) h;
                            holder.updateExpandState(cursor, expandedIndex, false);
                        }
                    }
                }

    }

    private void  onArtistClicked(final ArtistViewHolder holder, final HeaderCursorAdapter adapter, final View v){

        try{
            refreshArtistSelection();

            // Adapter positions include expanded song rows, so toDataPosition maps the clicked row
            // back to a cursor row before the cursor is moved.
            int pos = holder.getAdapterPosition();
            int dataPos = adapter.toDataPosition(pos);

            cursor.moveToPosition(dataPos);
            CursorWrapper cw = createHeaderCursor(cursor);

              // Kept as the expanded artist's data position; onChildClicked and getGroupPosition
              // read it later.
              savedPosition = adapter.toDataPosition(pos);

            // The song query is run here only to learn how many rows the expansion adds, and it is
            // closed right after.
            int count = cw.getCount();

            cw.close();

            // expandListener may be null; the header position, song count and headerCount are
            // reported only when one is set.
            int headerPos = adapter.updateHeaderPosition(pos);
            if(expandListener != null){
                expandListener.onAdapterChanged(adapter, headerPos, count, adapter.headerCount);
            }

            // The third argument is true while any artist is expanded, as read from expandedIndex
            // after updateHeaderPosition.
            holder.updateExpandState(cursor, expandedIndex, expandedIndex != RecyclerView.NO_POSITION);

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, final AlbumCursor2 cursor, CharSequence prefixToHighlight) {

        // Both checks run independently: artist rows receive expandedIndex to show their
        // expansion, and song rows receive selectedId to show the playing state.
        if(viewHolder instanceof ArtistViewHolder){
            ((ArtistViewHolder) viewHolder).bind(cursor, prefixToHighlight, expandedIndex);
        }

        if(viewHolder instanceof SelectableItemViewHolder){
            ((SelectableItemViewHolder) viewHolder).bind(cursor, selectedId);
        }
    }

    @Override
    public CharSequence convertToText(CursorWrapper cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    public void setSelectedId(String newID){

        // newID must not be null; an unchanged id returns before walking the visible rows.
        if(newID.equals(selectedId))
            return;

        selectedId = newID;

        refreshSelection();
    }

    @Override
    public AlbumCursor2 queryCursor(CharSequence constraint) {
        // With no filterQueryProvider the constraint is ignored and the current cursor is returned
        // as it is.
        if(filterQueryProvider != null){
            return new AlbumCursor2(filterQueryProvider.runQuery(constraint));
        }

        return cursor;
    }

    @Override
    public AlbumCursor2 createHeaderCursor(final AlbumCursor2 cursor) {

        // Reads the artist of the cursor's current row, so callers must position the cursor first;
        // the caller owns and closes the returned cursor.
        final String name= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));

        Uri mediaUri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString());

        final ContentResolver resolver = context.getContentResolver();

        String selection = MediaRepository.getAudioFilterSelection();

        // Adds the artist test to the repository's audio filter. Example: a filter X gives "X AND
        // artist =?", and a null filter gives just "artist =?".
        if(selection == null)
            selection = "";
        else
            selection += " AND ";

        selection += MediaStore.Audio.Media.ARTIST + " =?";

        // The name is bound as an argument rather than spliced into the SQL, so quotes in artist
        // names need no escaping.
        String[] selectionArgs = new String[1];
        selectionArgs[0] = name;

        // Rows come back ordered by track number, and the song index computed in onChildClicked
        // follows that order.
        final Cursor sql = resolver.query( mediaUri,
                projection,
                selection, selectionArgs,
                MediaStore.Audio.Media.TRACK);

        return new AlbumCursor2(sql);
    }

    @Override
    public void swapCursor(AlbumCursor2 cursor) {
        swapCursor2(cursor);
    }

    /**
     * Data position of the last artist clicked, not its adapter position.
     */
    public int getGroupPosition(){
        return savedPosition;
    }
}
