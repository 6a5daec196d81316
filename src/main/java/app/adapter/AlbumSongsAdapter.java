/*
 * Shows albums as expandable group rows; expanding one queries MediaStore for that album's tracks
 * and inserts them as child rows beneath it. Group clicks go through the base class's
 * updateHeaderPosition and report the new child range to expandListener. Child clicks re-query the
 * expanded album's tracks, pick the clicked one, hand the album to the playback service and
 * broadcast the song id. currentSongId is shared by binding, child clicks and setCurrentSongId so
 * the playing track stays highlighted. savedPosition records which album was expanded so that
 * child positions can be mapped back into its track cursor.
 */
package app.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;
import com.melnotec.viewholder.AlbumViewHolder;
import com.melnotec.viewholder.PlaylistItemViewHolder;

import cursor.CursorFilter;

import app.db.AlbumCursor;

import app.util.MediaRepository;
import app.util.MainActivity;

public class AlbumSongsAdapter extends HeaderCursorAdapter<RecyclerView.ViewHolder, AlbumCursor>
{
    /**
     * Media id of the track shown as playing, compared against each child row by bind and
     * updatePlayingState; set by child clicks and by setCurrentSongId.
     */
    private String currentSongId;
    /**
     * Columns for the album track query; "_id" and album_id are read back by name in
     * onChildClicked, so they must stay in this list.
     */
    private final String[] projection = new String[] { "_id", MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,  MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID  };
    /**
     * Java runs field initializers after super(context) returns, so the inherited context is
     * already available here.
     */
    private final LayoutInflater inflater = LayoutInflater.from(context);

    public AlbumSongsAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is a child track row; every other type becomes an album group row.
        if (viewType != 1) {
            final AlbumViewHolder holder = new AlbumViewHolder(inflater.inflate(R.layout.listgroup_item, parent, false), context);
            holder.itemView.setOnClickListener(view -> onGroupClicked(holder, AlbumSongsAdapter.this, view));
            return holder;
        }
        final PlaylistItemViewHolder holder = new PlaylistItemViewHolder(inflater.inflate(R.layout.recyclerchild_item, parent, false));
        holder.itemView.setOnClickListener(view -> onChildClicked(holder, view));

        return holder;
    }

    @Override
    public void swapCursor(AlbumCursor aCursor)
    {
        if (aCursor != null)
        {
            // A non-null cursor is put on its first row before it reaches swapCursor2; null is
            // passed through unchanged.
            aCursor.moveToFirst();
        }
        swapCursor2(aCursor);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CursorFilter<>(this);
        }

        return filter;
    }
    @Override
    public CharSequence convertToText(CursorWrapper cursor) {

        if (cursor == null)
        {
            return "";
        }

        return cursor.toString();
    }
    @Override
    public AlbumCursor createHeaderCursor(AlbumCursor cursor) {
        // Precondition: the cursor is already on an album row, whose _id becomes the only
        // selection argument.
        final String albumID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

        //Get all songs of the album
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        final ContentResolver resolver = context.getContentResolver();
        final Uri fileUri = Uri.parse(uri.toString());
        String filterAudioSelection = MediaRepository.getAudioFilterSelection();
        // When the repository supplies an audio filter F, the selection becomes "F AND album_id =?
        // "; with no filter it is just the album clause.
        final String prefix = filterAudioSelection != null ? filterAudioSelection+" AND " : "";
        final String selection =  prefix +  MediaStore.Audio.Media.ALBUM_ID + " =? ";

        final String[] selectionArgs = { albumID };
        // Tracks come back ordered by TRACK; the caller owns the returned cursor and must close
        // it, as both click handlers do.
        return new AlbumCursor(resolver.query(fileUri, projection, selection, selectionArgs, MediaStore.Audio.Media.TRACK));
    }

    /**
     * Data position of the album last clicked open, as stored by onGroupClicked.
     */
    public int getCurrentPosition()
    {
        return savedPosition;
    }

    /**
     * Only visible rows are touched; off-screen child rows pick up currentSongId when they are
     * next bound.
     */
    private void refreshHighlight()
    {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (lm == null) return;

        lm.findFirstVisibleItemPosition();
        for (int i = lm.findFirstVisibleItemPosition(); i <= lm.findLastVisibleItemPosition(); i++) 
        {
            // Only child track rows (type 1) have a playing state to update.
            if (getItemViewType(i) == 1) 
            {
                final AlbumCursor c = getItem(i);

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder instanceof PlaylistItemViewHolder) {
                    PlaylistItemViewHolder vh = (PlaylistItemViewHolder) holder;
                    vh.updatePlayingState(c, currentSongId);
                }
            }
        }
    }

    private void onGroupClicked(AlbumViewHolder headerHolder, HeaderCursorAdapter adapter, View v)
    {
        try
        {
            // Marks every visible album as collapsed before the expand state changes; the clicked
            // album's indicator is set again at the end.
            highlightGroups();
            final int position = headerHolder.getAdapterPosition();
            // Converts the adapter position to the album cursor's data position so the query uses
            // the clicked album.
            final int expandPosition = adapter.toDataPosition(position);
            cursor.moveToPosition(expandPosition);

            // The track cursor is needed here only for its row count, which goes to
            // expandListener, so it is closed at once.
            AlbumCursor subCursor = createHeaderCursor(cursor);
            savedPosition = adapter.toDataPosition(position);
            final int count = subCursor.getCount();
            subCursor.close();
            // The base class toggles expansion here; the position it returns is what
            // expandListener receives.
            final int np = adapter.updateHeaderPosition(position);
            if (expandListener != null) {
                expandListener.onAdapterChanged(adapter, np, count, adapter.headerCount);
            }
            // The indicator shows as expanded only if an album is still open after this click.
            headerHolder.updateExpandState(cursor, expandedIndex, expandedIndex != RecyclerView.NO_POSITION);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void onChildClicked(PlaylistItemViewHolder headerHolder, View v)
    {
        try
        {
            // Adapter position of the clicked track, which counts the album rows above it.
            int dataPosition = headerHolder.getAdapterPosition();

            // The expanded album's tracks are queried again here instead of reusing a cursor from
            // the group click.
            cursor.moveToPosition(savedPosition);
            AlbumCursor subCursor = createHeaderCursor(cursor);
            try {
            // Track index is the adapter position minus the album's position minus one for the
            // album row. Example: album at 2, clicked row 5 gives track row 2.
            subCursor.moveToPosition(dataPosition - savedPosition -1);
            currentSongId = subCursor.getString(subCursor.getColumnIndexOrThrow("_id"));
            String albumID = subCursor.getString(subCursor.getColumnIndexOrThrow("album_id"));

            // The playback service gets the whole album as its list before the broadcast names the
            // track to play.
            MainActivity.playbackService.setAlbumMediaList(albumID);

            // Sends the chosen track id as the playsongID extra to receivers of the playback
            // action.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.melnotec.playbackfrag");
            broadcastIntent.putExtra("playsongID", currentSongId);
            context.getApplicationContext().sendBroadcast(broadcastIntent);
            } finally {
                // The track cursor is closed even if reading it or starting playback throws.
                subCursor.close();
            }
            // Redraws the visible track rows so the clicked track shows as playing.
            refreshHighlight();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    public void setCurrentSongId(String currentSongId)
    {
        // The argument must not be null; an unchanged id returns early and skips the redraw.
        if (currentSongId.equals(this.currentSongId)) return;

        this.currentSongId = currentSongId;
        refreshHighlight();
    }

    private void highlightGroups() {

        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (lm == null) return;

        lm.findFirstVisibleItemPosition();
        for (int i = lm.findFirstVisibleItemPosition(); i <= lm.findLastVisibleItemPosition(); i++) {
            if (getItemViewType(i) == 0) {
                AlbumCursor c = getItem(i);
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder instanceof AlbumViewHolder) {
                    AlbumViewHolder vh = (AlbumViewHolder) holder;
                    // Passing false shows each visible album as collapsed.
                    vh.updateExpandState(c, expandedIndex, false);
                }
            }
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, AlbumCursor cursor, CharSequence constraint)
    {
        // Album rows bind with expandedIndex so the open album shows its indicator; track rows
        // bind with currentSongId.
        if (holder instanceof AlbumViewHolder)
        {
            AlbumViewHolder vh = (AlbumViewHolder)holder;
            vh.bind(cursor, constraint, expandedIndex);


        }

        if (holder instanceof PlaylistItemViewHolder)
        {
            PlaylistItemViewHolder vh = (PlaylistItemViewHolder)holder;
            vh.bind(cursor, currentSongId);
        }
    }

    @Override
    public AlbumCursor queryCursor(CharSequence constraint) {
        // With a filter query provider the constraint is run through it; otherwise the current
        // cursor is returned unfiltered.
        if (filterQueryProvider != null) {
            return new AlbumCursor(filterQueryProvider.runQuery(constraint));
        }
        return cursor;
    }

}
