/*
 * Shows the recent list as a RecyclerView. Position 0 is a button row for edit mode, followed by
 * one row per recent entry, with action rows inserted after the expanded entry. Reorders and swipe
 * deletions are applied locally without a new query. positionMap maps each displayed data index to
 * a cursor row, and removedPositions hides deleted cursor rows; both are cleared whenever a new
 * cursor replaces the old one. The RangeListener callbacks move the expanded row together with its
 * action row during a drag, and onRangeAdded commits the drop into positionMap and writes the
 * order back through saveRecentOrder. Cursors after the first are diffed with CursorJoiner so that
 * inserted and removed rows animate.
 */
package app.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.RangeListener;
import app.util.MainActivity;
import app.util.MediaRepository;

import com.melnotec.R;
import com.melnotec.contentprovider.RecentListContentProvider;
import com.melnotec.viewholder.ButtonViewHolder;
import com.melnotec.viewholder.SongActionViewHolder;
import com.melnotec.viewholder.SongViewHolder;
import com.slidinglayer.SlidingLayer;

import cursor.CursorFilter;
import app.db.VideoCursor;

import java.util.ArrayList;
import java.util.List;

public class RecentListAdapter extends BaseCursorAdapter2<RecyclerView.ViewHolder, VideoCursor>
        implements RangeListener {

    private static final int VIEW_TYPE_ACTION = 1;
    private static final int VIEW_TYPE_BUTTON = 2;

    /**
     * Media id of the entry shown as selected; updateSelection compares each bound song row
     * against it.
     */
    private String selectedMediaId;
    private RecyclerView.ViewHolder highlightedHolder = null;
    private final LayoutInflater inflater;
    /**
     * Set by onRangeRemoved after it reports the expansion as gone (-1); whichever of
     * onRangeChanged or onRangeAdded runs next reports expandedIndex again and clears it.
     */
    private boolean pendingMoveUpdate = false;
    /**
     * Column the playback service is told to order the recent list by; saveRecentOrder fills the
     * pos column that this names.
     */
    private String positionColumn = "pos";
    /**
     * Maps a displayed data index (adapter position minus the button row and any action rows) to a
     * row of the current cursor. A missing key means the two are equal, so only moved entries are
     * stored.
     */
    private final SparseIntArray positionMap = new SparseIntArray();
    /**
     * Cursor rows deleted by a swipe that the current cursor still contains; they are subtracted
     * from counts and are not announced again when the next cursor is diffed.
     */
    private final List<Integer> removedPositions = new ArrayList<>();
    private EditModeListener editListener = null;
    /**
     * While true, the next replaceCursor does a full refresh instead of a diff.
     */
    private boolean firstCursor = true;
    /**
     * Kept so that toggleEditMode can relabel the button row.
     */
    private ButtonViewHolder optionsHolder;
    private boolean editMode = false;

    public RecentListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the button row, so every data row sits one place below its data
        // index.
        if (position == 0) return VIEW_TYPE_BUTTON;

        if (expandedIndex >= 0
                && position > expandedIndex
                && position <= expandedIndex + headerCount)
            return VIEW_TYPE_ACTION;

        return 0;
    }

    @Override
    public VideoCursor getItem(int position) {
        // Action rows have no cursor row, so null is returned; bindViewHolder reads the cursor
        // only for song rows.
        if (expandedIndex >= 0
                && position > expandedIndex
                && position <= expandedIndex + headerCount)
            return null;

        // Rows after the action rows drop those rows and the button row: with expandedIndex 3 and
        // headerCount 1, position 5 is data index 3 before positionMap turns it into a cursor row.
        if (position > expandedIndex + headerCount) {
            position = position - headerCount - 1;
            int mappedPosition = positionMap.get(position, position);
            return getCursorAt(mappedPosition);
        }

        // Rows up to the expanded row lose only the button row, so position 2 is data index 1.
        int mappedPosition = positionMap.get(position - 1, position - 1);
        return getCursorAt(mappedPosition);
    }

    private VideoCursor getCursorAt(int position) {
        if (cursor != null && !cursor.isClosed())
            cursor.moveToPosition(position);

        return cursor;
    }

    /**
     * Replaces the cursor and announces only the differences, so unchanged rows keep their views.
     * CursorJoiner pairs rows by the old cursor's first column and needs both cursors sorted
     * ascending by it. RIGHT results are rows new to the list, LEFT results are rows that
     * disappeared, and BOTH results are rows present in both. Returns the old cursor without
     * closing it.
     */
    public VideoCursor swapCursorKeepPositions(VideoCursor newCursor) {
        VideoCursor oldCursor = cursor;
        // With no old cursor or no new cursor there is nothing to pair, so the whole list is
        // redrawn.
        if (cursor == null || newCursor == null) {
            cursor = newCursor;
            notifyDataSetChanged();
            return oldCursor;
        }

        try {
            cursor.moveToFirst();
            newCursor.moveToFirst();

            String joinColumn = cursor.getColumnNames()[0];

            CursorJoiner joiner = new CursorJoiner(
                    cursor, new String[]{joinColumn},
                    newCursor, new String[]{joinColumn});

            // The field is switched before any notify call, so counts and rebinds that follow read
            // the new cursor.
            cursor = newCursor;
            // One action row is counted when something is expanded. pos walks the new cursor's
            // rows and oldRow walks the old cursor's rows.
            int offset = expandedIndex >= 0 ? 1 : 0;
            int pos = 0;
            int oldRow = 0;
            for (CursorJoiner.Result result : joiner) {
                // Added and disappeared rows are announced at their displayed position; rows
                // already swiped away were announced when they were removed.
                int adapterPos = pos + 1 + (pos + 1 > expandedIndex ? offset : 0);
                // Example: expandedIndex 3 and pos 4 give adapterPos 4 + 1 + 1 = 6, past the
                // button row and the action row.
                if (result == CursorJoiner.Result.RIGHT) {
                    notifyItemInserted(adapterPos);
                    pos++;
                } else if (result == CursorJoiner.Result.LEFT) {
                    // oldRow indexes the old cursor, the same rows that removedPositions recorded.
                    if (!removedPositions.contains(oldRow))
                        notifyItemRemoved(adapterPos);
                    oldRow++;
                } else {
                    pos++;
                    oldRow++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return oldCursor;
    }

    public void setEditListener(EditModeListener listener) {
        this.editListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout; the four buttons on the action row all act on
        // the expanded entry.
        switch (viewType) {
            case VIEW_TYPE_ACTION:
                View view = inflater.inflate(R.layout.recentsongs_item, parent, false);
                final SongActionViewHolder actionHolder = new SongActionViewHolder(view);

                actionHolder.playButton.setOnClickListener(v -> playSong(v));
                actionHolder.infoButton.setOnClickListener(v -> onPlayNextClick(v));
                actionHolder.lyricButton.setOnClickListener(v -> onAddToQueueClick(v));
                actionHolder.tagButton.setOnClickListener(v -> onPlayNowClick(v));

                return actionHolder;

            case VIEW_TYPE_BUTTON:
                View buttonView = inflater.inflate(R.layout.buttonoptionsitem, parent, false);
                optionsHolder = new ButtonViewHolder(buttonView);
                optionsHolder.buttonView.setOnClickListener(v -> onEditButtonClick(v));
                return optionsHolder;

            default:
                View basicView = inflater.inflate(R.layout.recentgroup_item, parent, false);
                final SongViewHolder holder = new SongViewHolder(basicView, context);
                // The adapter position is read when the click happens rather than at bind time, so
                // moves made since the bind are respected.
                holder.itemView.setOnClickListener(v -> onRecentItemClick(holder, this, v));

                return holder;
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, VideoCursor cursor, CharSequence s) {
        if (holder instanceof SongViewHolder) {
            SongViewHolder vh = (SongViewHolder) holder;
            // When updateSelection returns a holder, refreshTask is pointed at it (only if it
            // changed) and rescheduled 500 ms out through onDataChanged.
            vh.bind(cursor, s, getSongProgress());

            RecyclerView.ViewHolder h = vh.updateSelection(cursor, selectedMediaId);
            if (h != null) {
                if (h != highlightedHolder) {
                    highlightedHolder = h;
                    refreshTask.setHolder(h);
                }
                handler.removeCallbacks(refreshTask);
                onDataChanged();
            }
        }

        if (holder instanceof SongActionViewHolder) {
            SongActionViewHolder vh = (SongActionViewHolder) holder;
            // Restores full opacity and zero horizontal offset in case a recycled view was left
            // moved or faded.
            vh.reset();
            vh.itemView.setAlpha(1f);
            vh.itemView.setTranslationX(0);
        }

        if (holder instanceof ButtonViewHolder) {
            ButtonViewHolder vh = (ButtonViewHolder) holder;
            vh.setButtonText(R.string.savepls);
        }
    }

    @Override
    public VideoCursor queryCursor(CharSequence filter) {
        // The query result is wrapped so the rest of the adapter can treat it as a VideoCursor;
        // without a provider the current cursor is returned.
        if (filterQueryProvider != null) {
            Cursor c = filterQueryProvider.runQuery(filter);
            return new VideoCursor(c);
        } else {
            return cursor;
        }
    }

    @Override
    public void swapCursor(VideoCursor newCursor) {
        // positionMap and removedPositions are cleared even when replaceCursor returns early for
        // the same cursor.
        replaceCursor(newCursor);
        clearPending();
    }

    @Override
    public void onCleared() {
        try {
            // Records the expanded row's adapter position so that onRangeAdded can offset data
            // indices around it after the drop.
            lastPosition = expandedIndex;
            if (context != null) {
                MainActivity activity = (MainActivity) context;
                activity.playbackFragment.getSongsFragment().setLocked(true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataChanged(){
        // Debounces the refresh: each call cancels the pending run and schedules refreshTask 500
        // ms later.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 500L);
    }

    @Override
    public void onRangeChanged(int oldLoc, int newLoc) {
        // A move onto the expanded row carries the expanded row and its action row past the
        // dragged row. From above: expanded 5, action 6, and row 4 moved to 5 give expanded 4,
        // action 5, dragged row 6. From below: row 7 moved to 5 gives dragged 5, expanded 6,
        // action 7.
        if (expandedIndex == newLoc) {
            if (oldLoc < expandedIndex) {
                expandedIndex = newLoc - 1;
                notifyItemMoved(oldLoc, newLoc);
                notifyItemMoved(newLoc + 1, oldLoc + 1);
            }
            else {
                expandedIndex = oldLoc - 1;
                notifyItemMoved(newLoc + 1, oldLoc);
                notifyItemMoved(expandedIndex, newLoc);
            }

            // The listener gets the new expanded index, which also settles a report left pending
            // by onRangeRemoved.
            if (expandListener != null)
                expandListener.onAdapterChanged(this, expandedIndex, 1, 1);

            pendingMoveUpdate = false;
        }
        else
            notifyItemMoved(oldLoc, newLoc);
    }

    @Override
    public void onRangeAdded(int newItem, int oldItem) {
        // Unlocks the songs view that onCleared locked.
        try {
            if (context != null) {
             MainActivity activity = (MainActivity) context;
             activity.playbackFragment.getSongsFragment().setLocked(false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // A drop back on its starting position re-reports the expansion recorded in lastPosition
        // and redraws the item decorations.
        if (newItem == oldItem && newItem != -1) {
            if (lastPosition != -1)
                expandListener.onAdapterChanged(this, lastPosition, 1, 1);
             recyclerView.invalidateItemDecorations();
        }

        // Converts both adapter positions to data indices by dropping the button row.
        newItem--;
        oldItem--;
        int mappedNew = newItem;

        if (pendingMoveUpdate) {
            pendingMoveUpdate = false;
            if (expandListener != null)
                expandListener.onAdapterChanged(this, expandedIndex, 1, 1);
        }

        // Indices at or past the expanded row also drop its action row. movedPosition is the
        // cursor row shown at newItem; that row ends up at oldItem, and the rows between shift one
        // place toward newItem.
        int offset = (newItem > lastPosition - 1 && lastPosition >= 0) ? 1 : 0;
        mappedNew -= offset;
        int movedPosition = positionMap.get(mappedNew, mappedNew);

        int mappedInsert;
        // Worked example with nothing expanded: newItem 4 and oldItem 2 become data indices 3 and
        // 1, and movedPosition is 3. The loop sets map[3]=2 and map[2]=1, then map[1]=3, so data
        // indices 0 to 3 show cursor rows 0, 3, 1 and 2.
        if (newItem > oldItem) {
            for (int x = newItem; x > oldItem; x--) {
                offset = (x > lastPosition && lastPosition >= 0) ? 1 : 0;
                mappedNew = x - offset;
                mappedInsert = mappedNew - 1;
                positionMap.put(mappedNew, positionMap.get(mappedInsert, mappedInsert));
            }
        }
        else {
            for (int x = newItem; x < oldItem; x++) {
                offset = (x > lastPosition && lastPosition >= 0) ? 1 : 0;
                mappedNew = x - offset;
                mappedInsert = mappedNew + 1;
                positionMap.put(mappedNew, positionMap.get(mappedInsert, mappedInsert));
            }
        }

        offset = (oldItem > lastPosition - 1 && lastPosition >= 0) ? 1 : 0;
        mappedInsert = oldItem - offset;
        positionMap.put(mappedInsert, movedPosition);
        // Identity entries are dropped before saveRecentOrder writes each displayed row's index as
        // its pos.
        removeStalePositions();

        saveRecentOrder();
        // notifyDataSetChanged throws IllegalStateException while RecyclerView is computing a
        // layout or scrolling; that exception is caught and the redraw is skipped.
        try {
            notifyDataSetChanged();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a swiped entry from the recent list provider by its mediaID and hides it locally.
     * Its cursor row joins removedPositions, and positionMap shifts the later rows up one place,
     * so the current cursor keeps serving the list.
     */
    @Override
    public void onItemRemoved(int position) {
        // position is an adapter position; rows after the expanded row drop its action row, and
        // adjPosition - 1 below also drops the button row.
        int offset = (position > expandedIndex && expandedIndex >= 0) ? 1 : 0;
        int adjPosition = position - offset;

        Cursor c = getCursor();
        int mappedPosition = getMappedPosition(adjPosition - 1);
        c.moveToPosition(mappedPosition);

        final int columnIndex = c.getColumnIndexOrThrow("mediaID");
        long songID = c.getLong(columnIndex);

        final ContentResolver resolver = context.getContentResolver();
        resolver.delete(RecentListContentProvider.recentListUri,
                        "mediaID=?",
                        new String[]{String.valueOf(songID)});

        // mappedPosition is a row of the current cursor, and it is recorded once so that the
        // displayed count stays right until a new cursor clears the list.
        if (!removedPositions.contains(mappedPosition))
            removedPositions.add(mappedPosition);

        //At this point, the cursor is out of date, do not use query methods
        int itemCount = cursor.getCount() - removedPositions.size();

        // Example with five rows and this the first removal, at data index 1: itemCount is 4, the
        // loop sets map[1]=2, map[2]=3 and map[3]=4, and key 4 is deleted, leaving rows 0, 2, 3
        // and 4 on display.
        for (int i = adjPosition - 1; i < itemCount; i++) {
            positionMap.put(i, positionMap.get(i + 1, i + 1));
        }

        positionMap.delete(itemCount);

        // Removing a row above the expanded one moves the expanded row up one place.
        if (expandedIndex > adjPosition) {
            expandedIndex--;
            removeStalePositions();
            notifyItemRemoved(position);

            if (expandListener != null
                    && position < expandedIndex + 1
                    && expandedIndex + 1 >= 0)
                expandListener.onAdapterChanged(this, expandedIndex, 1, 1);
        }
        else if (expandedIndex < adjPosition) {
            removeStalePositions();
            notifyItemRemoved(position);

            if (expandListener != null
                    &&  position < expandedIndex
                    && expandedIndex >= 0)
                expandListener.onAdapterChanged(this, expandedIndex, 1, 1);
        }
        else {
            // Removing the expanded row itself collapses it; its action row at position + 1 is
            // announced first so that position still names the removed row.
            removeStalePositions();
            headerCount = 0;
            expandedIndex = -1;
            notifyItemRemoved(position + 1);
            notifyItemRemoved(position);

            if (expandListener != null)
                expandListener.onAdapterChanged(this, expandedIndex, 0, 0);
        }

        try {
            //broadcast how many recent items remain
            Intent intent = new Intent();
            intent.setAction("com.melnotec.totalsongsfilter");
            intent.putExtra("recent", itemCount);
            context.getApplicationContext().sendBroadcast(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRecentItemClick(SongViewHolder vh, BaseCursorAdapter2<RecyclerView.ViewHolder, VideoCursor> adapter, View view) {
        try {
            int position = vh.getAdapterPosition();
            selectedPosition = adjustPosition(position);

            // The tap expands the row (or collapses it again); the listener gets the expanded index.
            int index = expandGroup(position);
            if (expandListener != null)
                expandListener.onAdapterChanged(adapter, index, 1, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the expanded entry. expandedIndex - 1 is its data index, which is mapped to a cursor
     * row. The service is handed the recent list ordered by positionColumn before the song id is
     * broadcast, and the visible rows are re-marked for the new selection.
     */
    private void playSong(View view) {
        cursor.moveToPosition(getMappedPosition(expandedIndex - 1));

        try {
            MainActivity.playbackService.setRecentMediaList(true, true, positionColumn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        selectedMediaId = cursor.getString(cursor.getColumnIndex("mediaID"));
        updateVisibleHolders();

        Intent intent = new Intent();
        intent.setAction("com.melnotec.playbackfrag");
        intent.putExtra("playsongID", selectedMediaId);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Shows album info for the expanded entry with mode 1; onAddToQueueClick and onPlayNowClick
     * run the same steps but pass 2 and 0.
     */
    private void onPlayNextClick(View view) {
        ((MainActivity) context).hideSlidingLayer();
        cursor.moveToPosition(getMappedPosition(expandedIndex - 1));
        selectedMediaId = cursor.getString(cursor.getColumnIndex("mediaID"));
        MediaRepository.getInstance().vibrate();
        ((MainActivity) context).playbackFragment.resetRadioState();

        // Elements 0 to 2 are the song id, album and artist; album and artist are null when the
        // media query finds no row.
        List<String> stringList = getSongInfo(selectedMediaId);

        ((MainActivity) context).playbackFragment.showAlbumInfo(
                stringList.get(0),
                stringList.get(1),
                stringList.get(2),
                1);
    }

    private void onAddToQueueClick(View view) {
        ((MainActivity) context).hideSlidingLayer();
        cursor.moveToPosition(getMappedPosition(expandedIndex - 1));
        selectedMediaId = cursor.getString(cursor.getColumnIndex("mediaID"));
        MediaRepository.getInstance().vibrate();
        ((MainActivity) context).playbackFragment.resetRadioState();

        List<String> stringList = getSongInfo(selectedMediaId);

        ((MainActivity) context).playbackFragment.showAlbumInfo(
                stringList.get(0),
                stringList.get(1),
                stringList.get(2),
                2);
    }

    private void onPlayNowClick(View view) {
        ((MainActivity) context).hideSlidingLayer();

        cursor.moveToPosition(getMappedPosition(expandedIndex - 1));
        selectedMediaId = cursor.getString(cursor.getColumnIndex("mediaID"));
        MediaRepository.getInstance().vibrate();

        ((MainActivity) context).playbackFragment.resetRadioState();
        List<String> stringList = getSongInfo(selectedMediaId);

        ((MainActivity) context).playbackFragment.showAlbumInfo(
                stringList.get(0),
                stringList.get(1),
                stringList.get(2),
                0);
    }

    private void onEditButtonClick(View view) {
        toggleEditMode();
    }

    /**
     * Flips edit mode and keeps the screen in step with it. The songs view is locked while
     * editing, and the button row reads cancel or save. The sliding layer is opened on entering
     * edit mode and closed on leaving it, and editListener hears the new state.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        ((MainActivity) context).playbackFragment.getSongsFragment().setLocked(editMode);
        MediaRepository.getInstance().vibrate();
        optionsHolder.setButtonText(editMode ? R.string.cancel : R.string.savepls);

        if (editMode) {
            ((MainActivity) context).setSearchField(((MainActivity) context).headerFragment.getSearchBox());
        }

        SlidingLayer slidingLayer = ((MainActivity) context).slidingLayer;

        if (!slidingLayer.isOpened() && editMode)
            slidingLayer.openLayer(true);
        else if (slidingLayer.isOpened() && !editMode)
            slidingLayer.closeLayer(true);

        if (editListener != null)
            editListener.onEditModeChanged(editMode);
    }

    /**
     * Moves the expanded row, at itemCount, together with its action row to fromPosition.
     * Downward: itemCount 2 and fromPosition 5 end with expanded 4, action 5. Upward: itemCount 5
     * and fromPosition 2 end with expanded 2, action 3. The listener is told the expansion is
     * gone, and pendingMoveUpdate makes the next callback report the new index.
     */
    @Override
    public void onRangeRemoved(int itemCount, int fromPosition) {
        if (itemCount < fromPosition) {
            expandedIndex = fromPosition - 1;
            notifyItemMoved(itemCount + 1, fromPosition);
            notifyItemMoved(itemCount, expandedIndex);
        }
        else {
            expandedIndex = fromPosition;
            notifyItemMoved(itemCount, fromPosition);
            notifyItemMoved(itemCount + 1, fromPosition + 1);
        }

        if (expandListener != null)
            expandListener.onAdapterChanged(this, -1, 0, 0);

        pendingMoveUpdate = true;
    }

    /**
     * Entries whose key equals their value add nothing, because lookups default to the key. Keys
     * are gathered first and deleted afterwards, since deleting while walking by index would shift
     * the remaining indices.
     */
    private void removeStalePositions() {
        List<Integer> keys = new ArrayList<>();

        final int count = positionMap.size();
        for (int i = 0; i < count; i++) {
            if (positionMap.keyAt(i) == positionMap.valueAt(i)) {
                keys.add(positionMap.keyAt(i));
            }
        }

        final int keyCount = keys.size();
        for (int k = 0; k < keyCount; k++)
            positionMap.delete(keys.get(k));
    }

    /**
     * Refreshes the selection mark on the song rows now on screen without rebinding them; action
     * rows and the button row are skipped by their view type.
     */
    private void updateVisibleHolders() {
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstIndex = llm.findFirstVisibleItemPosition();
        int lastIndex = llm.findLastVisibleItemPosition();

        for (int i = firstIndex; i <= lastIndex; i++) {
            if (getItemViewType(i) == 0) {
                VideoCursor c = getItem(i);
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);

                if (holder instanceof SongViewHolder) {
                    SongViewHolder vh = (SongViewHolder) holder;

                    RecyclerView.ViewHolder h = vh.updateSelection(c, selectedMediaId);
                    if (h != null) {
                        if (h != highlightedHolder) {
                            highlightedHolder = h;
                            refreshTask.setHolder(h);
                        }
                        handler.removeCallbacks(refreshTask);
                        onDataChanged();
                    }
                }
            }
        }
    }

    /**
     * Both structures index rows of the cursor they were built against, so they are emptied
     * whenever the cursor is replaced.
     */
    private void clearPending() {
        positionMap.clear();
        removedPositions.clear();
    }

    /**
     * Builds the list [songID, album, artist] from MediaStore. The finally block adds album and
     * artist even when the query throws, though that exception still propagates.
     */
    private List<String> getSongInfo(String songID) {
        List<String> stringList = new ArrayList<>();
        String album = null, artist = null;
        stringList.add(songID);
        Uri contentUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songID);
        ContentResolver resolver = context.getContentResolver();

        String[] projection = {
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST
        };

        try (Cursor cursor = resolver.query(Uri.parse(contentUri.toString()), projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                album = cursor.getString(0);
                artist = cursor.getString(1);
            }
        } finally {
            stringList.add(album);
            stringList.add(artist);
        }

        return stringList;
    }

    /**
     * Persists the displayed order: for each displayed index i, the mapped cursor row's _id gets
     * pos = i in one batch update, with swiped rows left out by the count. Batch failures are
     * ignored. Afterwards the playback service reloads the list ordered by positionColumn and is
     * pointed back at the song id it had before, and a broadcast announces the change.
     */
    private void saveRecentOrder() {

        if (this.cursor == null) {
            return;
        }

        // An empty or missing cursor has no order to write.
        if (this.cursor.getCount() <= 0) {
            return;
        }

        // Read before the batch so that the current song can be restored once the service reloads
        // the list.
        String oldid = null;
        try {
            oldid = MainActivity.playbackService.getCurPlayedSongID();
        }
        catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        final Cursor c = getCursor();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Swiped rows are still in the cursor: only the displayed rows are written.
        final int count = c.getCount() - removedPositions.size();
        for (int i = 0; i < count; i++) {
            int mappedPosition = positionMap.get(i, i);
            c.moveToPosition(mappedPosition);

            final int columnIndex =
                    c.getColumnIndexOrThrow(
                            BaseColumns._ID);

            int id = c.getInt(columnIndex);

            values.clear();
            values.put("pos", i);

            ContentProviderOperation op = ContentProviderOperation
                    .newUpdate(RecentListContentProvider.recentListUri)
                    .withValues(values)
                    .withSelection("_id=?", new String[]{String.valueOf(id)})
                    .withYieldAllowed(true)
                    .build();

            operations.add(op);
        }
        try {
            final ContentResolver resolver = context.getContentResolver();
            resolver.applyBatch(RecentListContentProvider.recentListAuthority, operations);
        } catch (RemoteException | OperationApplicationException ignored) { }

        if (count > 0) {
            try {
                MainActivity.playbackService.setRecentMediaList(true, true, positionColumn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent();
            intent.setAction("com.melnotec.updatenexthandle");
            context.getApplicationContext().sendBroadcast(intent);

        }

        if (oldid != null) {
            try {
                MainActivity.playbackService.setCurrentPositionID(oldid);
            } catch (RemoteException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private int getMappedPosition(int position) {
        return positionMap.get(position, position);
    }

    /**
     * Counts the button row, the displayed entries (cursor rows minus swiped ones) and, when
     * something is expanded, headerCount action rows. Example: 10 rows, 2 swiped and one action
     * row give 10 + 1 - 2 + 1 = 10.
     */
    @Override
    public int getItemCount() {
        // An empty cursor cannot keep an expansion, so this count call drops it and only the
        // button row remains.
        if (cursor != null && cursor.getCount() == 0 && expandedIndex >= 0) {
            if (expandListener != null)
                expandListener.onAdapterChanged(this, -1, 0, 0);
            expandedIndex = -1;
            headerCount = 0;
            return 1;
        }

        if (expandedIndex < 0) {
            if (cursor != null)
                return 1 + (cursor.getCount() - removedPositions.size());
            else
                return 1;
        }

        if (cursor != null)
            return cursor.getCount() + headerCount - removedPositions.size() + 1;
        else
            return 1;
    }

    public int getSavedPosition() {
        return selectedPosition;
    }

    public interface EditModeListener {
        public void onEditModeChanged(boolean editing);
    }

    /**
     * Skips the screen update when no cursor is loaded or the id is unchanged.
     */
    public void setSelectedMediaId(String id) {
        if (cursor == null)
            return;

        if (id.equals(selectedMediaId))
            return;

        selectedMediaId = id;

        updateVisibleHolders();
    }

    /**
     * Makes the next replaceCursor redraw fully rather than diff against the current cursor.
     */
    public void markFirstLoad() {
        firstCursor = true;
    }

    /**
     * Returns the old cursor without closing it. The first cursor has nothing to diff against, so
     * it is swapped with a full redraw; later cursors go through swapCursorKeepPositions so that
     * changed rows animate. Passing the current cursor returns it and changes nothing.
     */
    public VideoCursor replaceCursor(VideoCursor newCursor) {
        if (newCursor == cursor)
            return cursor;

        VideoCursor c;

        if (this.firstCursor) {
            this.firstCursor = false;
            c = super.swapCursor2(newCursor);
        } else {
            c = swapCursorKeepPositions(newCursor);
        }

        clearPending();
        return c;
    }

    @Override
    public Filter getFilter() {
        // Created once on first use, with this adapter as its cursor source, and reused
        // afterwards.
        if (filter == null)
            filter = new CursorFilter<>(this);

        return filter;
    }

    @Override
    public CharSequence convertToText(CursorWrapper cursor) {
        if (cursor == null) {
            return "";
        }
        else {
            return cursor.toString();
        }
    }

    /**
     * Raw cursor count with swiped rows included, unlike getItemCount.
     */
    @Override
    public int getCursorCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public void resetHeaderState() {
        if (expandListener != null)
            expandListener.reset();
    }
}
