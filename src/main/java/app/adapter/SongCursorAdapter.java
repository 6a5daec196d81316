/*
 * Shows a folder's songs from a FolderCursor, folding the tag rows into a single row at the top
 * and opening a playback row under a tapped song. A tap stores the adjusted item position in
 * selectedPosition and calls expandGroup; the playback row's play, queue and info buttons then
 * read that song's cursor row to broadcast a play request, add it to the recent list or open album
 * details. changeCursor swaps cursors: the first load goes through swapCursor2, and later ones
 * collapse the expansion and let replaceCursor send change, insert and remove notifications based
 * on the old and new row counts. Visible song holders are re-highlighted when currentSongId
 * changes.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;
import com.melnotec.contentprovider.RecentListContentProvider;
import com.melnotec.viewholder.PlaybackViewHolder;
import com.melnotec.viewholder.SongViewHolder3;
import com.melnotec.viewholder.TagViewHolder;

import app.callback.FilterListener;

import cursor.CursorFilter;

import app.db.FolderCursor;

import app.util.MainActivity;
import app.util.MediaRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor rows whose column 5 is "-1" are tag rows. All of them show as one tag row at position 0
 * (tagRowCount counts them), and headerCount more rows are inserted below the expanded song.
 * Positions map to cursor rows by adding tagRowCount - 1, which relies on the "-1" rows leading
 * the cursor.
 */
public class SongCursorAdapter extends BaseCursorAdapter2<RecyclerView.ViewHolder, FolderCursor> {
    private FilterListener listener;
    private String currentSongId;
    private boolean firstLoad = true;
    private int tagRowCount = 0;
    /**
     * When false, the next replaceCursor sends notifyDataSetChanged instead of ranged
     * notifications, and replaceCursor sets it back to true.
     */
    private boolean keepPosition = true;
    private final LayoutInflater inflater;
    private final int genreColor, genreTextColor;
    private String folderId = null;
    /**
     * Inserted rows that were on screen but are already dropped from headerCount when
     * replaceCursor runs; they are added to previousCount to get the old row count.
     */
    private int pendingOffset = 0;
    /**
     * Row count after the last replaceCursor; the first load through swapCursor2 leaves it
     * unchanged.
     */
    private int previousCount = 0;
    private final Context context2;
    /**
     * Set by this class's onAttachedToRecyclerView, which does not fill the base class's
     * recyclerView field.
     */
    private RecyclerView recyclerView2;

    @SuppressLint("ResourceType")
    public SongCursorAdapter(Context context) {
        super(context);
        context2 = context;
        inflater = LayoutInflater.from(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.genrecolor, R.attr.genretextcolor});
        genreColor = a.getColor(0, Color.BLACK);
        genreTextColor = a.getColor(1, Color.BLACK);
        expandedIndex = -1;
        a.recycle();
    }

    private void playSong(View view)
    {
        // Play selected song
            try {
                // With 3 tag rows, selectedPosition 4 maps to cursor row 6; without tag rows, the
                // position is the row. Any failure, such as a missing _id column, is logged.
                cursor.moveToPosition(selectedPosition+ (tagRowCount >0 ? tagRowCount - 1:0));
                currentSongId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                MainActivity.playbackService.setFolderMediaList(folderId);
                Intent intent = new Intent();
                intent.setAction("com.melnotec.playbackfrag");
                intent.putExtra("playsongID", currentSongId);
                context2.getApplicationContext().sendBroadcast(intent);
                // Re-highlights the visible song rows for the new currentSongId.
                refreshVisibleHolders();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    private void addToRecent(View view)
    {

        cursor.moveToPosition(selectedPosition+ (tagRowCount >0 ? tagRowCount - 1:0));
        String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));

        // Queue the selected song in the recent list
        Uri recentListUri_Column = ContentUris.withAppendedId(RecentListContentProvider.recentListUri, 11);

        // The record with id 11 in the recent list supplies the pos given to the new entry; a null
        // result returns before anything is added.
        Cursor recentListCursor = context2.getContentResolver().query(recentListUri_Column, null, null, null, null);
        if (recentListCursor == null) return;
        // An empty result inserts nothing; in both cases the query cursor is closed afterwards.
        if (recentListCursor.moveToFirst()) {
            int pos = recentListCursor.getInt(recentListCursor.getColumnIndexOrThrow("pos"));
            ContentValues updateValues = new ContentValues();
            updateValues.put("pos", pos);
            updateValues.put("mediaID", id);
            updateValues.put("TITLE", title);
            updateValues.put("ARTIST", artist);
            updateValues.put("status", "0");
            context2.getContentResolver().insert(RecentListContentProvider.recentListUri, updateValues);
            ((MainActivity) context2).refreshCoverTitle();
        }
        recentListCursor.close();
    }

    private void showSongDetails(View view)
    {
        ((MainActivity)context2).hideSlidingLayer();
        cursor.moveToPosition(selectedPosition+ (tagRowCount >0 ? tagRowCount - 1:0));
        String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

        MediaRepository.getInstance().vibrate();
        ((MainActivity)context2).playbackFragment.resetRadioState();
        // tags holds the id, album and artist, with null for both of the last two when MediaStore
        // has no such song.
        List<String> tags = getSongTags(id);
        ((MainActivity)context2).playbackFragment.showAlbumInfo(tags.get(0),tags.get(1),tags.get(2),0);
    }



    private FolderCursor replaceCursor(FolderCursor newCursor)
    {
        boolean trueMove = keepPosition;
        keepPosition = true;
        FolderCursor oldCursor = cursor;
        // Old row count: previousCount 10 plus an expanded row dropped by changeCursor
        // (pendingOffset 1) gives n = 11.
        int n = previousCount + pendingOffset;
        pendingOffset = 0;
        cursor = newCursor;
        // getItemCount also recounts tagRowCount and moves the cursor.
        int count = getItemCount();
        // With no new rows, all n old rows are removed.
        if(count == 0)
        {
            notifyItemRangeRemoved(0,n);
        }
        else if(!trueMove) notifyDataSetChanged();
        else if(n>0)
        {
            // Rows present in both are updated and the difference is inserted or removed: n 11 and
            // count 8 change rows 0 to 7 and remove 3 rows from 8; count 12 changes 11 rows and
            // inserts 1 at 11.
            if(count>=n)
            {
                notifyItemRangeChanged(0,n);
                notifyItemRangeInserted(n, count -n);
            }
            else {
                notifyItemRangeChanged(0,count);
                notifyItemRangeRemoved(count,n-count);

            }
        }
        else notifyDataSetChanged();
        previousCount = count;

        return oldCursor;
    }


    //  Search album and artist for a particular track
    private List<String> getSongTags(String songId) {

        String albumCol = "album";
        String artistCol = "artist";

        List<String> tags = new ArrayList<>();
        tags.add(songId);
        Uri fileUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
        ContentResolver cr = context2.getContentResolver();
        // try-with-resources closes the query cursor and skips close when the query returns null.
        try (Cursor cursor = cr.query(Uri.parse(fileUri.toString()), new String[]{albumCol,artistCol}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                tags.add(cursor.getString(0));
                tags.add(cursor.getString(1));
            } else {
                tags.add(null);
                tags.add(null);
            }
        }
        return tags;
    }



    /**
     * Needs recyclerView2 from onAttachedToRecyclerView. Moves the cursor to each song's row before handing it over, so
     * the holder reads the row it shows.
     */
    private void refreshVisibleHolders()
    {
        LinearLayoutManager llm = ((LinearLayoutManager) recyclerView2.getLayoutManager());
        if(llm==null) return;
        int mFirstVisiblePosition = llm.findFirstVisibleItemPosition();
        int mLastVisiblePosition = llm.findLastVisibleItemPosition();
        for (int n= mFirstVisiblePosition; n <= mLastVisiblePosition; n++)
        {
            int viewType = getItemViewType(n);
            // Only song rows (type 1) are refreshed; the tag row and the inserted row are skipped.
            switch (viewType)
            {
                case 1:
                    if (cursor != null && !cursor.isClosed()) {
                        int p = 0;
                        if (n != 0) {
                            // Uses the same mapping as getItem: with 3 tag rows, expandedIndex 2
                            // and headerCount 1, position 5 reads row 5 + 2 - 1 = 6.
                            p = n + (tagRowCount > 0 ? tagRowCount - 1 : 0);
                            if (expandedIndex >= 0 && n > expandedIndex) p -= headerCount;
                        }
                        cursor.moveToPosition(p);
                    }
                    RecyclerView.ViewHolder h = recyclerView2.findViewHolderForLayoutPosition(n);
                    if(h instanceof SongViewHolder3)
                        ((SongViewHolder3)h).highlightIfPlaying(cursor,currentSongId);
            }
        }
    }

    private void onGroupClicked(SongViewHolder3 holder, BaseCursorAdapter2 adapter, View v) {
        int selectedPosition = holder.getAdapterPosition();
        // selectedPosition keeps the item position for the playback buttons, while expandGroup
        // gets the raw adapter position because it shifts the tap itself.
        this.selectedPosition = adapter.adjustPosition(selectedPosition);
        int id = adapter.expandGroup(selectedPosition);
        // The listener gets the new expanded index, or -1 after a collapse, together with the
        // current headerCount.
        if (expandListener != null) expandListener.onAdapterChanged(adapter, id, 1, adapter.headerCount);
    }

    /**
     * tagRowCount is refreshed only by getItemCount, so the tag-row check relies on a count taken
     * for the current cursor. Type 0 is the tag row, 2 an inserted row and 1 a song.
     */
    @Override
    public int getItemViewType(int position) {


            if (position == 0 && tagRowCount > 0) {
                return 0;
            }
            int expandedIndex = this.expandedIndex;
            if (expandedIndex >= 0 && position > expandedIndex && position <= expandedIndex + headerCount)
                return 2;
            return 1;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, FolderCursor cursor, CharSequence constraint) {
        if (viewHolder instanceof TagViewHolder)
            ((TagViewHolder) viewHolder).bindTags(cursor);
        if (viewHolder instanceof SongViewHolder3) {
            ((SongViewHolder3) viewHolder).bind(cursor, currentSongId, constraint);
        }
        // PlaybackViewHolder is not given the cursor; each bind only calls onRecycle on it.
        if(viewHolder instanceof PlaybackViewHolder)
            ((PlaybackViewHolder)viewHolder).onRecycle();
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setCurrentSongId(String s)
    {
        // An unchanged id skips the holder refresh.
        if(s.equals(currentSongId))
            return;
        currentSongId = s;
        refreshVisibleHolders();
    }

    public void resetOffset()
    {
        // Makes the next replaceCursor count headerCount inserted rows as old rows.
        pendingOffset = headerCount;
    }

    public FolderCursor changeCursor(FolderCursor cursor) {
        FolderCursor prevCursor;

        // The first cursor goes straight to swapCursor2 with the expansion cleared.
        if (firstLoad) {
            firstLoad = false;
            keepPosition = true;
            headerCount = 0;
            expandedIndex = -1;
            if (expandListener != null)
                expandListener.onAdapterChanged(this, -1, 0, headerCount);
            prevCursor = super.swapCursor2(cursor);
        }
        else
        {
            expandedIndex = -1;
            if (expandListener != null)
                expandListener.onAdapterChanged(this, -1, 0, 0);
            // The inserted row is dropped from headerCount before replaceCursor counts rows, so
            // pendingOffset keeps it in the old row count.
            if (headerCount == 1) pendingOffset = 1;
            headerCount = 0;
            prevCursor = replaceCursor(cursor);
        }
        return prevCursor;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView2 = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                TagViewHolder tagHolder = new TagViewHolder(inflater.inflate(R.layout.tag_item, parent, false), genreColor, genreTextColor);
                tagHolder.setAdapter(this);
                tagHolder.setTagListener(listener);
                return tagHolder;
            case 2:
                PlaybackViewHolder holder = new PlaybackViewHolder(inflater.inflate(R.layout.recyclersongs_item, parent, false));
                // All three buttons act on the song at selectedPosition.
                holder.playButton.setOnClickListener(v -> playSong(v));
                holder.queueButton.setOnClickListener(v -> addToRecent(v));
                holder.infoButton.setOnClickListener(v -> showSongDetails(v));
                return holder;
            default:
                SongViewHolder3 songHolder = new SongViewHolder3(inflater.inflate(R.layout.listgroup_item, parent, false), context2);
                songHolder.itemView.setOnClickListener(v -> onGroupClicked(songHolder, this, v));
                return songHolder;
        }
    }

    @Override
    public CursorWrapper queryCursor(CharSequence s) {
        CursorWrapper resultCursor = null;
        // With a filterQueryProvider, the query result is wrapped in a new FolderCursor; otherwise
        // the current cursor is returned.
        if (filterQueryProvider != null)
            resultCursor = new FolderCursor(filterQueryProvider.runQuery(s));
        else
            resultCursor = cursor;
        return resultCursor;
    }

    @Override
    public Filter getFilter() {
        if(filter == null)
            filter = new CursorFilter<>(this);
        return filter;
    }

    @Override
    public CharSequence convertToText(CursorWrapper cursor) {
        return null;
    }

    @Override
    protected void onDataChanged() {
    }

    @Override
    public void swapCursor(FolderCursor newCursor) {
        changeCursor(newCursor);
    }

    @Override
    public FolderCursor getItem(int position) {
        if(cursor!=null && !cursor.isClosed()) {
            int p = 0;
            // extra is tagRowCount - 1 because all tag rows share position 0.
            int extra = tagRowCount > 0 ? tagRowCount - 1 : 0;

            if(position==0)
                p = 0;
            else {
                p = position + extra;
                // Positions after the expanded one step back over the inserted rows, so the
                // inserted row reads its song's cursor row: with 3 tag rows, expandedIndex 2 and
                // headerCount 1, positions 2 and 3 both read row 4. Unlike the base class, this
                // never returns null.
                if (position > expandedIndex) p -= headerCount;
            }

            cursor.moveToPosition(p);
        }
        return this.cursor;
    }

    public int countSongs(Cursor cursor)
    {
        if(cursor == null) cursor = this.cursor;
        if(cursor==null) return 0; // No songs
        int count = cursor.getCount();
        // Only leading "-1" rows are subtracted, and the loop stops at the first song row; 10 rows
        // starting with 3 tag rows give 7. A null argument falls back to the adapter's own cursor.
        if(cursor.moveToFirst())
        {
            do{
                if("-1".equals(cursor.getString(5)))
                    count-=1;
                else break;
            }while(cursor.moveToNext());
        }
        // Leaves the cursor on its first row.
        cursor.moveToFirst();
        return count;
    }


    public void suppressPositionReset()
    {
        // Makes the next replaceCursor refresh the whole list.
        keepPosition = false;
    }

    @Override
    public int getItemCount() {
        // Rescans the whole cursor on every call to recount tagRowCount, leaving it past the last
        // row.
        tagRowCount = 0;
        if(cursor!= null && !cursor.isClosed()) {
            if(cursor.moveToFirst()) {
                do
                {
                    // A null column 5 counts as a song row.
                    if(cursor.getString(5)!=null) {
                        if (cursor.getString(5).equals("-1"))
                            tagRowCount++;
                    }
                }while(cursor.moveToNext());
            }

            // All tag rows shrink to one row when any exist: 12 rows with 3 tag rows and one
            // inserted row give 12 - 3 + 1 + 1 = 11.
            return cursor.getCount() - tagRowCount + (headerCount + (tagRowCount>0 ? 1:0));
        } else
            return 0;

    }
}
