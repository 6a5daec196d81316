/*
 * Lists every song as a group row; clicking one records it and expands a single action row beneath
 * it with play, add-to-recent and info buttons. The action buttons read no holder position and all
 * act on selectedPosition, the data position stored by the last group click, so a group click must
 * come first. selectedSongId marks the song chosen for play. Binding and highlightGroups ask each
 * visible song row to update its selection; when that returns a holder, refreshTask is pointed at
 * it and rescheduled on handler with a 500 ms delay. sortOrder is forwarded to the playback
 * service on play, so its list follows the order last set through setSortOrder.
 */
package app.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;
import com.melnotec.contentprovider.RecentListContentProvider;
import com.melnotec.viewholder.PlaybackViewHolder;
import com.melnotec.viewholder.CursorSongViewHolder;

import cursor.CursorFilter;

import app.db.FileCursor;

import app.util.MediaRepository;
import app.util.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class AllSongsAdapter extends BaseCursorAdapter2<RecyclerView.ViewHolder, FileCursor>
{

    private final LayoutInflater inflater = LayoutInflater.from(context);
    /**
     * Holder last handed to refreshTask; setHolder is skipped while updateSelection keeps
     * returning this same holder.
     */
    private RecyclerView.ViewHolder lastHighlighted = null;
    /**
     * Id of the song last chosen for play, compared with each row by updateSelection.
     */
    private String selectedSongId;
    /**
     * Starts as date added and is passed to setAllMediaList on each play click.
     */
    private String sortOrder = MediaStore.Audio.Media.DATE_ADDED;

    public AllSongsAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 1 is the action row with its three buttons; every other type is a song row.
        if (viewType != 1)
        {
            final CursorSongViewHolder holder = new CursorSongViewHolder(inflater.inflate(R.layout.songsgroup_item, parent, false), context);
            holder.itemView.setOnClickListener(view -> onGroupClicked(holder, AllSongsAdapter.this, view));
            return holder;
        }
        final PlaybackViewHolder holder = new PlaybackViewHolder(inflater.inflate(R.layout.recyclersongs_item, parent, false));
        // None of the three handlers reads this holder's position; each uses selectedPosition from
        // the last group click.
        holder.playButton.setOnClickListener(view -> onPlayAllClicked(view));
        holder.queueButton.setOnClickListener(view -> onAddToRecentClicked(view));
        holder.infoButton.setOnClickListener(view -> onAddToPlaylistClicked(view));
        return holder;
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
    public void onDataChanged()
    {
        // Removing any pending run first collapses a burst of calls into one refresh 500 ms after
        // the last one.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 500);
    }

    private void onPlayAllClicked(View v)
    {
        // Moves to the song from the last group click; the cursor is read only after the service
        // call below.
        cursor.moveToPosition(selectedPosition);
        try {
            // The service builds its all-songs list in the current sortOrder; a RemoteException is
            // only printed and the song is still selected and broadcast.
            MainActivity.playbackService.setAllMediaList(sortOrder);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The selected id is kept both for highlighting and as the playsongID extra of the
        // broadcast.
        selectedSongId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        Log.e(AllSongsAdapter.class.getName(), selectedSongId);

        // Visible rows are updated to mark the newly selected song before playback is requested.
        highlightGroups();

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.melnotec.playbackfrag");
        broadcastIntent.putExtra("playsongID", selectedSongId);
        context.getApplicationContext().sendBroadcast(broadcastIntent);
    }
    private void onAddToRecentClicked(View v)
    {
        cursor.moveToPosition(selectedPosition);
        final String mediaID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        final String mediaTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        final String mediaArtist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));

        final ContentResolver resolver = context.getContentResolver();

        // Queries the recent-list provider with 11 appended as an id; the pos column of the first
        // returned row gives where the new entry is inserted.
        final Cursor queueCursor = resolver.query(ContentUris.withAppendedId(RecentListContentProvider.recentListUri, 11), null, null, null, null);
        // If the query returns null or no rows, nothing is inserted and the cover title is not
        // refreshed.
        if (queueCursor != null)
        {
            if (queueCursor.moveToFirst())
            {
                final int insertPos = queueCursor.getInt(queueCursor.getColumnIndexOrThrow("pos")); //the position to be inserted
                final ContentValues values = new ContentValues();
                values.put("pos", insertPos);
                values.put("mediaID", mediaID);
                values.put("TITLE", mediaTitle);
                values.put("ARTIST", mediaArtist);
                values.put("status", "0");
                resolver.insert(RecentListContentProvider.recentListUri, values);

                // Casts the adapter's context to MainActivity, so the adapter must be created with
                // that activity.
                MainActivity activity = (MainActivity) context;
                activity.refreshCoverTitle();
            }

            // Closed whether or not a row was found.
            queueCursor.close();
        }
    }

    /**
     * Hides the sliding layer, vibrates and opens the album info view for the song at
     * selectedPosition.
     */
    private void onAddToPlaylistClicked(View v)
    {
        ((MainActivity)context).hideSlidingLayer();
        cursor.moveToPosition(selectedPosition);
        final String mediaID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        MediaRepository.getInstance().vibrate();

        ((MainActivity)context).playbackFragment.resetRadioState();
        // Entries are id, album and artist in that order, matching the first three arguments of
        // showAlbumInfo.
        List<String> songDetails = getSongDetails(mediaID);
        ((MainActivity)context).playbackFragment.showAlbumInfo(songDetails.get(0), songDetails.get(1), songDetails.get(2), 0);

    }

    /**
     * Returns a three-entry list of songID, album and artist; album and artist stay null when the
     * query returns null or no row.
     */
    private List<String> getSongDetails(String songID)
    {
        List<String> songDetails = new ArrayList<>();
        songDetails.add(songID);

        //Query On External
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The two columns are read by index 0 and 1 below, so their order here matters.
        final String [] projection=new String[]{
                MediaStore.Images.Media.ALBUM,
                MediaStore.Images.Media.ARTIST
        };

        String album = null, artist = null;

        // Appending the id as a path segment addresses that single audio row, so no selection is
        // needed.
        final Uri songUri = Uri.withAppendedPath(uri, songID);
        final Cursor cursor = context.getContentResolver().query(Uri.parse(songUri.toString()), projection, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                album = cursor.getString(0);
                artist = cursor.getString(1);
            }
        } finally {
            // The query cursor is closed in finally, even if reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        songDetails.add(album);
        songDetails.add(artist);
        return songDetails;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, FileCursor cursor, CharSequence constraint)
    {
        if (holder instanceof CursorSongViewHolder)
        {
            CursorSongViewHolder vh = (CursorSongViewHolder)holder;
            // Song rows also get the current playback progress at bind time.
            vh.bind(cursor, constraint, getSongProgress());

            // When updateSelection returns a holder, refreshTask is retargeted only if it differs
            // from lastHighlighted, and a refresh is scheduled either way.
            RecyclerView.ViewHolder prevHolder = vh.updateSelection(cursor, selectedSongId);
            if (prevHolder != null)
            {
                if (prevHolder != lastHighlighted)
                {
                    lastHighlighted = prevHolder;
                    refreshTask.setHolder(prevHolder);
                }

                // onDataChanged removes and reposts the task again, so the refresh runs 500 ms
                // after the last bind that needed it.
                handler.removeCallbacks(refreshTask);
                onDataChanged();
            }
        }

        if (holder instanceof PlaybackViewHolder)
        {
            PlaybackViewHolder vh = (PlaybackViewHolder)holder;
            // The action row is reset through onRecycle each time it is bound.
            vh.onRecycle();
        }
    }

    @Override
    public FileCursor queryCursor(CharSequence constraint) {
        // With a filter query provider the constraint is run through it; otherwise the current
        // cursor is returned unfiltered.
        if (filterQueryProvider != null) {
            return new FileCursor(filterQueryProvider.runQuery(constraint));
        }
        return cursor;
    }

    /**
     * Data position of the song from the last group click.
     */
    public int getCurrentPosition()
    {
        return selectedPosition;
    }

    private void onGroupClicked(CursorSongViewHolder headerHolder, BaseCursorAdapter2 adapter, View v)
    {
        try
        {
            final int position = headerHolder.getAdapterPosition();
            // Stores the clicked row's data position for the action buttons before the row is
            // expanded.
            selectedPosition = adapter.adjustPosition(position);
            // expandGroup returns where the action row appears; the listener is told that exactly
            // one child row was added there.
            final int childPosition = adapter.expandGroup(position);

            if (expandListener != null) {
                expandListener.onAdapterChanged(adapter, childPosition, 1, adapter.headerCount);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setSelectedSongId(String songId)
    {
        // With no cursor the call returns before storing the id; a null songId throws at equals.
        if (cursor == null) return;
        if (songId.equals(this.selectedSongId)) return;

        this.selectedSongId = songId;
        highlightGroups();
    }

    private void highlightGroups() {

        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (lm == null) return;

        lm.findFirstVisibleItemPosition();
        // Applies the same selection update as bindViewHolder, but only to visible song rows (type
        // 0).
        for (int i = lm.findFirstVisibleItemPosition(); i <= lm.findLastVisibleItemPosition(); i++) {
            if (getItemViewType(i) == 0) {
                FileCursor c = getItem(i);
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder instanceof CursorSongViewHolder) {
                    CursorSongViewHolder vh = (CursorSongViewHolder) holder;
                    RecyclerView.ViewHolder prevHolder = vh.updateSelection(c, selectedSongId);
                    if (prevHolder != null) {
                        if (prevHolder != lastHighlighted) {
                            lastHighlighted = prevHolder;
                            refreshTask.setHolder(prevHolder);
                        }

                        handler.removeCallbacks(refreshTask);
                        onDataChanged();
                    }
                }
            }
        }
    }

    public void setSortOrder(String sortOrder)
    {

        // Takes effect at the next play click; the shown list is not re-sorted here.
        this.sortOrder = sortOrder;
    }
    @Override
    public void swapCursor(FileCursor aCursor)
    {
        // The cursor is handed on as is, without moving it to its first row.
        swapCursor2(aCursor);
    }
}
