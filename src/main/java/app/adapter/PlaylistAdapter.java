/*
 * Shows playlists as expandable groups behind two fixed rows: a button row at adapter position 0
 * and a favourites group at position 1. Because of the button row, data positions sit one below
 * adapter positions, which getItemCount, getItemViewType, getItem and the click handlers all
 * adjust for. Expanding a group queries either the favourites provider (data position 0) or a
 * MediaStore playlist's members, and updateHeaderPosition keeps one open subCursor and notifies
 * the removed and inserted child ranges. Clicking a child either loads the playlist or favourites
 * into the playback service and broadcasts a song id, or, for a favourite with a non-zero type,
 * broadcasts a radio request.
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
import com.melnotec.contentprovider.FavouriteListContentProvider;
import com.melnotec.viewholder.ButtonViewHolder;
import com.melnotec.viewholder.CursorTrackViewHolder;
import com.melnotec.viewholder.FaviconViewHolder;
import com.melnotec.viewholder.PlaylistCountViewHolder;

import cursor.CursorFilter;

import app.db.PlaylistCursor;

import app.util.MediaRepository;
import app.util.MainActivity;

public class PlaylistAdapter extends HeaderCursorAdapter<RecyclerView.ViewHolder, PlaylistCursor>
{

    /**
     * Called when the button row is clicked; while null, a click only vibrates.
     */
    private ActionListener actionListener = null;
    private final LayoutInflater inflater = LayoutInflater.from(context);

    /**
     * Id of the entry shown as playing: an audio_id, mediaID or urlID depending on which kind of
     * child was clicked.
     */
    private String currentSongId;
    /**
     * Member query columns; audio_id is read back in onChildClicked as the song id.
     */
    private final String[] projection = new String[] {MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, "_id" };

    public PlaylistAdapter(Context context) {
        super(context);
    }

    @Override
    public void swapCursor(PlaylistCursor cursor)
    {
        swapCursor2(cursor);
    }

    @Override
    public int getItemCount() {
        // One extra row for the button at adapter position 0.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Position 0 is the button (type 3) and position 1 the favourites group (type 2); other
        // positions ask the base class with one subtracted, so position 4 asks about 3.
        if (position == 0) {
            return 3;
        }
        if (position == 1) {
            return 2;
        }

        return super.getItemViewType(position - 1);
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a playlist group, 3 the button, 1 a child track; any other type, in practice
        // 2, becomes the favourites group.
        if (viewType == 0) {
            final PlaylistCountViewHolder holder = new PlaylistCountViewHolder(inflater.inflate(R.layout.listgroupartists_item, parent, false), context);
            holder.itemView.setOnClickListener(view -> onGroupClicked(holder, PlaylistAdapter.this, view));
            return holder;
        }

        if (viewType == 3) {
            final ButtonViewHolder holder = new ButtonViewHolder(inflater.inflate(R.layout.buttonoptionsitem, parent, false));
            holder.buttonView.setOnClickListener(view -> onButtonClicked(view));
            return holder;
        }

        if (viewType == 1) {
            final CursorTrackViewHolder holder = new CursorTrackViewHolder(inflater.inflate(R.layout.recyclerchild_item, parent, false));
            holder.itemView.setOnClickListener(view -> onChildClicked(holder, view));
            return holder;
        }
            final FaviconViewHolder holder = new FaviconViewHolder(inflater.inflate(R.layout.listgroup_fav, parent, false), context);
            // FaviconViewHolder is accepted by onGroupClicked, so favourites share the playlist
            // group click handler.
            holder.itemView.setOnClickListener(view -> onGroupClicked(holder, PlaylistAdapter.this, view));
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
    int updateHeaderPosition(int position) {
        suspended = false;
        final int getChildPos = headerCount;
        final int previousPosition = expandedIndex;
        // Any open group is collapsed first: its children leave the view, subCursor is closed and
        // headerCount reset to zero.
        if (previousPosition != -1) {
            notifyItemRangeRemoved(previousPosition + 1 + 1, getChildPos);
            expandedIndex = -1;
            headerCount = 0;
            subCursor.close();

            // A group below the collapsed one moves up by the children that just disappeared.
            // Example: group 1 open with 3 children, clicking adapter row 6 passes 5, which
            // becomes data position 2.
            if (position > previousPosition) {
                position -= getChildPos;
            }
        }

        // Clicking the group that was open leaves it collapsed; any other group opens.
        if (previousPosition != position)
        {
            expandedIndex = position;
            // The new subCursor stays open in the field until the next collapse closes it.
            cursor.moveToPosition(expandedIndex);
            subCursor = createHeaderCursor(cursor);
            headerCount = subCursor.getCount();

            // Children are inserted after the group row and after the button row.
            notifyItemRangeInserted(expandedIndex + 1 + 1, headerCount);
        }

        // Returns the opened group's data position, or -1 when the click only collapsed a group.
        return expandedIndex;
    }

    /**
     * Data position of the group last clicked, as stored by onGroupClicked.
     */
    public int getCurrentPosition()
    {
        return savedPosition;
    }

    @Override
    public PlaylistCursor getItem(int position) {
        // The button row has no cursor row; other positions shift down by one.
        if (position == 0) return null;

        return super.getItem(position - 1);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, PlaylistCursor cursor, CharSequence constraint)
    {
        if (holder instanceof PlaylistCountViewHolder)
        {
            PlaylistCountViewHolder vh = (PlaylistCountViewHolder)holder;
            vh.bind(cursor, constraint, expandedIndex);
        }

        if (holder instanceof CursorTrackViewHolder)
        {
            CursorTrackViewHolder vh = (CursorTrackViewHolder)holder;
            vh.bind(cursor, currentSongId);
        }

        if (holder instanceof ButtonViewHolder)
        {
            ButtonViewHolder vh = (ButtonViewHolder)holder;
            // The button row only gets its label.
            vh.setButtonText(R.string.manageplaylist);
        }

    }

    @Override
    public PlaylistCursor queryCursor(CharSequence constraint) {
        if (filterQueryProvider != null) {
            // With a filter query provider the constraint is run through it; otherwise the current
            // cursor is returned unfiltered.
            return new PlaylistCursor(filterQueryProvider.runQuery(constraint));
        }
        return cursor;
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
            if (getItemViewType(i) == 1)
            {
                final PlaylistCursor c = getItem(i);

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder instanceof CursorTrackViewHolder) {
                    CursorTrackViewHolder vh = (CursorTrackViewHolder) holder;
                    vh.updatePlayingState(c, currentSongId);
                }
            }
        }
    }

    private void onGroupClicked(PlaylistCountViewHolder headerHolder, HeaderCursorAdapter adapter, View v)
    {
        try
        {
            // Shows every visible group as collapsed before the expand state changes.
            highlightGroups();
            final int position = headerHolder.getAdapterPosition();
            // Subtracting one removes the button row before the base class converts to a data
            // position.
            final int expandPosition = adapter.toDataPosition(position - 1);
            cursor.moveToPosition(expandPosition);

            // This cursor is opened only to count the group's children and is closed at once.
            PlaylistCursor subCursor = createHeaderCursor(cursor);
            savedPosition = adapter.toDataPosition(position - 1);
            final int count = subCursor.getCount();
            subCursor.close();
            final int np = adapter.updateHeaderPosition(position - 1);
            if (expandListener != null) {
                // np lacks the button row, so one is added back for the listener; NO_POSITION is
                // passed unchanged.
                final int clickPosition = np != RecyclerView.NO_POSITION ? np + 1 : np;
                expandListener.onAdapterChanged(adapter, clickPosition, count, adapter.headerCount);
            }
            // The clicked group's indicator shows expanded only if some group is open after this
            // click.
            headerHolder.setIndicatorState(cursor, expandedIndex, expandedIndex != RecyclerView.NO_POSITION);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void onChildClicked(CursorTrackViewHolder headerHolder, View v)
    {
        try
        {
            // Adapter position of the clicked child, counting the button row and all group rows
            // above it.
            int position = headerHolder.getAdapterPosition();


            cursor.moveToPosition(savedPosition); //get the children
            PlaylistCursor subCursor = createHeaderCursor(cursor);
            try {
            // Subtracts the group row and the button row. Example: savedPosition 2, clicked
            // adapter row 5 gives member row 1.
            subCursor.moveToPosition(position - savedPosition - 1 - 1);
            // Data positions above 0 are MediaStore playlists; position 0 is the favourites list.
            if (savedPosition > 0)
            {
                // The outer cursor is still on savedPosition, so this _id is the playlist's id.
                String playlistID = cursor.getString(cursor.getColumnIndex("_id"));

                MainActivity.playbackService.setPlayListMediaList(playlistID);
                currentSongId = subCursor.getString(subCursor.getColumnIndexOrThrow("audio_id"));

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.melnotec.playbackfrag");
                broadcastIntent.putExtra("playsongID", currentSongId);
                context.getApplicationContext().sendBroadcast(broadcastIntent);
            }
            else
            {
                // A favourite with type 0 is played as a track through the favourite list; any
                // other type is sent as a radio request.
                final int radioType = subCursor.getInt(subCursor.getColumnIndexOrThrow("type"));
                if (radioType == 0)
                {
                 MainActivity.playbackService.setFavouriteList();
                    currentSongId = subCursor.getString(subCursor.getColumnIndexOrThrow("mediaID"));

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.melnotec.playbackfrag");
                    broadcastIntent.putExtra("playsongID", currentSongId);
                    context.getApplicationContext().sendBroadcast(broadcastIntent);
                }
                else
                {
                    // For radio entries urlID doubles as the highlighted id and the pls extra.
                    currentSongId = subCursor.getString(subCursor.getColumnIndexOrThrow("urlID"));

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.melnotec.playradio");
                    broadcastIntent.putExtra("pls", subCursor.getString(subCursor.getColumnIndexOrThrow("urlID")));
                    broadcastIntent.putExtra("name", subCursor.getString(subCursor.getColumnIndexOrThrow("Name")));
                    broadcastIntent.putExtra("radioImg",  subCursor.getString(subCursor.getColumnIndexOrThrow("UrlPic")));
                    context.getApplicationContext().sendBroadcast(broadcastIntent);
                }


            }
            } finally {
                // The child cursor is closed even if a column lookup or the service call throws.
                subCursor.close();
            }
            // Redraws the visible child rows so the clicked entry shows as playing.
            refreshHighlight();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void onButtonClicked(View v)
    {
        // Vibrates on every click, even with no listener set.
        MediaRepository.getInstance().vibrate();
        if (actionListener != null) {
            actionListener.onAction();
        }
    }

    @Override
    public PlaylistCursor createHeaderCursor(PlaylistCursor cursor) {

        // The first row is the favourites group, loaded from its own provider; later rows are
        // MediaStore playlists whose members are queried by playlist id.
        if (cursor.getPosition() > 0) {
            final long audioPlaylistId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            //Get all songs of the playlist
            final Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", audioPlaylistId);
            final ContentResolver resolver = context.getContentResolver();
            final Uri fileUri = Uri.parse(playlistUri.toString());
            String filterAudioSelection = MediaRepository.getAudioFilterSelection();
            // Members are filtered only by the repository's audio filter; a null selection returns
            // all members.
            Cursor membersCursor = resolver.query(fileUri, projection, filterAudioSelection, null, null);

            return new PlaylistCursor(membersCursor);
        } else {
            final ContentResolver resolver = context.getContentResolver();
            // All favourite columns are fetched, sorted by type ascending.
            Cursor favCursor = resolver.query(FavouriteListContentProvider.contentUri, null, null, null, "type ASC ");
            return new PlaylistCursor(favCursor);
        }
    }


    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setCurrentSongId(String currentSongId)
    {
        // The argument must not be null; an unchanged id returns early and skips the redraw.
        if (currentSongId.equals(this.currentSongId)) return;

        this.currentSongId = currentSongId;
        refreshHighlight();
    }
    private void highlightGroups()
    {

        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (lm == null) return;

        lm.findFirstVisibleItemPosition();
        for (int i = lm.findFirstVisibleItemPosition(); i <= lm.findLastVisibleItemPosition(); i++)
        {
            // Both group kinds, playlists (type 0) and favourites (type 2), are shown collapsed.
            if (getItemViewType(i) == 0)
            {
                PlaylistCursor c = getItem(i);
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder instanceof PlaylistCountViewHolder) {
                    PlaylistCountViewHolder vh = (PlaylistCountViewHolder) holder;
                    vh.setIndicatorState(c, expandedIndex, false);
                }
            }

            if (getItemViewType(i) == 2)
            {
                PlaylistCursor c = getItem(i);
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder instanceof FaviconViewHolder) {
                    FaviconViewHolder vh = (FaviconViewHolder) holder;
                    vh.setIndicatorState(c, expandedIndex, false);
                }
            }
        }
    }
    /**
     * Implemented by the host to react to the button row.
     */
    public interface ActionListener {
        void onAction();
    }


}
