/*
 * Shows recognition results as a flat list in which one row can open a group of rows beneath it,
 * using the sectioned base adapter's flatItems, sectionKeys and sections. Tapping a row of view
 * type 8 either collapses the open group, when it is the expanded row, or reports the tap to host.
 * Tapping a row inside the open group reports its index within the group, or calls showGoProDialog
 * from index 5 on when debug mode is off. insertSection and removeGroup keep flatItems, the
 * section store, expandedPosition and groupCount in step and send the matching range
 * notifications. A busy flag guarded by lock makes both tap handlers ignore taps until clearBusy
 * resets it.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;
import com.melnotec.contentprovider.FastRecognitionContentProvider;
import com.melnotec.viewholder.LabelViewHolder;
import com.melnotec.viewholder.SongViewHolder2;

import app.callback.FilterListener;
import app.callback.RangeListener;

import model.CloudTrack;
import model.ListItem;
import model.MediaTrack;

import app.util.LiquidApplication;
import app.util.MediaRepository;

/**
 * Keeps one flat list in which a single row can be expanded, with its group rows directly after it
 * in flatItems. expandedPosition is that row's index (-1 when none) and groupCount is the number
 * of group rows, so rows expandedPosition + 1 to expandedPosition + groupCount belong to the
 * group.
 */
public class RecognitionAdapter2 extends SectionedAdapter<SectionData> implements RangeListener {
    private final Context context;
    /**
     * Search text passed to every SongViewHolder2 when it is bound.
     */
    private String highlight;
    /**
     * Id of the playing track; it starts empty, and label rows compare against it when they are
     * bound.
     */
    private String playingId;
    public RecyclerView recyclerView;
    int groupCount = 0;
    public int expandedPosition = -1;
    /**
     * Set when a group row is tapped and reset only by clearBusy; while it is set, both click
     * handlers return at once.
     */
    private boolean busy = false;
    private final Object lock = new Object();

    public RecognitionAdapter2(Context context, FilterListener listener, SectionChangeListener sectionListener) {
        super(listener, sectionListener);
        this.context = context;
        playingId = "";
    }


    private void removeGroup(String sectionKey) {
        // An unknown key leaves the lists alone and only resets the expansion state and the busy
        // flag.
        int sectionIndex = sectionKeys.indexOf(sectionKey);
        if(sectionIndex<0) {
            expandedPosition = -1;
            groupCount = 0;
            clearBusy();
            return;
        }
        if (expandedPosition >= 0) {
            // Collapse the expanded group
            if (listener != null) listener.onSectionRemoved(expandedPosition);
            sectionKeys.remove(sectionKey);
            // Removing at the same index repeatedly works because each removal shifts later rows
            // down; with expandedPosition = 3 and groupCount = 2, the rows first at 4 and 5 go.
            for (int i = 0; i < groupCount; i++) {
                flatItems.remove(expandedPosition + 1);
            }
            // Uses the index the key had before it was removed from sectionKeys.
            sections.remove(sectionIndex);
            notifyItemRangeRemoved(expandedPosition + 1, groupCount);
        }
        expandedPosition = -1;
        groupCount = 0;
        clearBusy();
    }


    private synchronized void collapseGroup() {
        // Always targets the section stored under key "6", whichever section is open.
        removeGroup("6");
    }

    private synchronized void logItemClick(int pos, MediaTrack track) {
        // host receives the track's artist and a position counted from 1.
        host.accept(13, track.getArtist().toString(), pos+1);
    }

    private void onItemClicked(int position, MediaTrack track)
    {
        // Tapping the expanded item collapses it
        if(expandedPosition != -1 && expandedPosition == position) {
            collapseGroup();
        }
        else logItemClick(position, track);
    }

    private void onGroupClicked(SongViewHolder2 holder, View view)
    {
        // busy is read outside lock, so only the write is synchronized.
        if (busy) return;
        synchronized (lock) {
            busy = true;
        }
        // Visible group rows are flattened first; rows off screen get their expanded state from
        // the position == expandedPosition check in onBindViewHolder.
        resetGroupAnimations();
        int itemPos = holder.getAdapterPosition();

        MediaTrack h = (MediaTrack)getItemAt(itemPos).getData();
        onItemClicked(itemPos, h);
    }

    private void onRecognitionItemClicked(LabelViewHolder holder, View view)
    {
        if (busy) return;
        int itemPos = holder.getAdapterPosition();
        // Nothing happens while no group is open.
        if (expandedPosition>=0)
        {
            // Index of the tapped row within the open group: with expandedPosition 3, row 4 gives
            // 0 and row 9 gives 5, the first index that reaches showGoProDialog outside debug
            // mode.
            int folderPos = itemPos-expandedPosition-1;
            if (!LiquidApplication.debugEnabled && folderPos >= 5) {
                MediaRepository.getInstance().showGoProDialog(context);
            }

            else host.accept(14, null, folderPos);
        }

    }

    private void resetGroupAnimations() {
        LinearLayoutManager llm = ((LinearLayoutManager) recyclerView.getLayoutManager());
        if (llm == null) return;
        llm.findFirstVisibleItemPosition();
        for (int n = llm.findFirstVisibleItemPosition(); n <= llm.findLastVisibleItemPosition(); n++) {
            // Only type-8 rows that have a bound SongViewHolder2 are reset.
            if(getItemViewType(n)==8) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(n);
                if (holder instanceof SongViewHolder2) {
                    ((SongViewHolder2) holder).setExpanded(false);
                }
            }
        }
    }


    private void setPlayingId(String id)
    {
        playingId = id;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof SongViewHolder2) {
            ((SongViewHolder2)viewHolder).bind(getItemAt(position).getData(), position == expandedPosition, highlight);
        }
        if (viewHolder instanceof LabelViewHolder) {
            ((LabelViewHolder) viewHolder).bind(getItemAt(position).getData(), playingId);
        }
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 8 rows are group rows whose taps go to onGroupClicked; every other type uses the
        // recognition layout and onRecognitionItemClicked.
        switch (viewType) {
            case 8:
                SongViewHolder2 holder = new SongViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.listgroup_item, parent, false), parent.getContext());
                holder.itemView.setOnClickListener(v -> onGroupClicked(holder, v));
                return holder;
            default:
                LabelViewHolder labelHolder = new LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recognition_item, parent, false),parent.getContext());
                labelHolder.itemView.setOnClickListener(v -> onRecognitionItemClicked(labelHolder, v));
                return labelHolder;
        }
    }

    @Override
    public void clearAll()
    {
        // Expansion state is reset together with the base lists.
        expandedPosition = -1;
        groupCount = 0;
        super.clearAll();
    }

    @Override
    public void insertSection(SectionData sectionData, int selectedPosition, String key, String sectionName, boolean notifyInsert) {
        if(sectionData==null) return;
        // Null sections and sections with id 0 are ignored, and no state is touched.
        if(sectionData.getSectionId()==0) return;

        int sp = expandedPosition;
        int count = groupCount;
        if (count > 0) {
            // Collapse the open group first
            collapseGroup();
            // Positions after the closed group move up by its size: with 3 rows open under row 2,
            // selectedPosition 8 becomes 5.
            if (selectedPosition > sp)
                selectedPosition -= count;
        }
        // selectedPosition is the first group slot, so the owning row is the one before it; in the
        // example above, row 4 expands and the new items start at row 5.
        expandedPosition = selectedPosition - 1;
        groupCount = sectionData.getItems().size();
        for (int i = 0; i < groupCount; i++) {
            flatItems.add(selectedPosition + i, sectionData.getItems().get(i));
        }
        sectionKeys.add(key);
        // The section is stored under the index of the key's first occurrence in sectionKeys.
        sections.put(sectionKeys.indexOf(key), sectionData);
        if (listener != null) listener.onSectionInserted(expandedPosition);
        // When notifyInsert is false, no notification is sent and the RecyclerView refresh is left
        // to the caller.
        if(notifyInsert) notifyItemRangeInserted(selectedPosition, groupCount);
    }


    @Override
    public void onCleared() {
    }

    @Override
    public void onItemRemoved(int position) {
        // The id is read before flatItems changes; each branch that removes the row also deletes
        // the record with that _id through the recognition content provider.
        MediaTrack h = (MediaTrack) getItemAt(position).getData();
        int mediaId = h.getId();
        if (expandedPosition < position && expandedPosition != -1) {
            // Item after the expanded item
            flatItems.remove(position);
            notifyItemRemoved(position);
            context.getContentResolver().delete(FastRecognitionContentProvider.contentUri, "_id=?", new String[]{String.valueOf(mediaId)});
        } else if (expandedPosition != position) // Item before the expanded item
        {
            flatItems.remove(position);
            notifyItemRemoved(position);
            // A removal ahead of the open row pulls it up one slot.
            expandedPosition--;
            context.getContentResolver().delete(FastRecognitionContentProvider.contentUri, "_id=?", new String[]{String.valueOf(mediaId)});
        } else {
            // The expanded item itself, remove it together with its group
            int sectionIndex = sectionKeys.indexOf("6");
            // If key "6" is missing, this returns before anything is removed or deleted.
            if(sectionIndex<0) return;
            sectionKeys.remove("6");
            // As in removeGroup, the group rows are removed at one index and then the expanded row
            // itself; with expandedPosition 3 and groupCount 2, rows 3 to 5 go in one
            // notification.
            for (int i = 0; i < groupCount; i++) {
                flatItems.remove(expandedPosition + 1);
            }
            sections.remove(sectionIndex);

            flatItems.remove(position);
            notifyItemRangeRemoved(expandedPosition, groupCount + 1);
            expandedPosition = -1;
            groupCount = 0;
            context.getContentResolver().delete(FastRecognitionContentProvider.contentUri, "_id=?", new String[]{String.valueOf(mediaId)});
        }
    }




    public int getGroupCount() {
        return groupCount;
    }

    /**
     * Returns the same value as getGroupCount.
     */
    public int getExpandedCount() {
        return groupCount;
    }

    public void setHighlight(String s) {
        highlight = s;
    }


    /**
     * previousId is kept so that both the old and the new playing rows are refreshed; only type 9
     * rows are checked. Any exception, including a null recyclerView before onAttachedToRecyclerView has run, is only
     * logged.
     */
    public void updatePlayingHighlight(String songId)
    {
        try {
            String previousId = playingId;
            setPlayingId(songId);
            LinearLayoutManager llm = ((LinearLayoutManager) recyclerView.getLayoutManager());
            if (llm == null) return;
            int mFirstVisiblePosition = llm.findFirstVisibleItemPosition();
            int mLastVisiblePosition = llm.findLastVisibleItemPosition();
            for (int n = mFirstVisiblePosition; n <= mLastVisiblePosition; n++) {
                ListItem i = getItemAt(n);
                if (i.getType() == 9) {
                    String id = ((CloudTrack) i.getData()).getId();
                    if (id.equals(previousId) || id.equals(playingId)) {
                        // Holders that are not currently bound come back null and are skipped;
                        // they get playingId when onBindViewHolder runs.
                        LabelViewHolder h = (LabelViewHolder) recyclerView.findViewHolderForAdapterPosition(n);
                        if (h != null) {
                            h.updateSelection(i.getData(), playingId);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the only place busy goes back to false; removeGroup calls it on each of its paths.
     */
    public void clearBusy()
    {
        synchronized (lock) {
            busy = false;
        }
    }

    @Override
    public void onRangeAdded(int positionStart, int itemCount) {

    }

    @Override
    public void onRangeRemoved(int positionStart, int itemCount) {

    }

    @Override
    public void onRangeChanged(int positionStart, int itemCount) {

    }
}
