/*
 * Shows recognised tracks below a fixed progress row in a RecyclerView. Adapter position 0 is
 * always the loading row, bound to progress and maxProgress, and each later position p shows entry
 * p-1. Entries live in items, and after each add or selection toggle that list is republished as
 * the single "OnlineRecognition" section, so the base class's flattened rows, which getItem reads,
 * match it. Callers feed results through addEntry and drive the progress row with setMaxProgress
 * and setProgress.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;
import com.melnotec.viewholder.HighlightViewHolder;
import com.melnotec.viewholder.LoadingStepViewHolder;

import app.items.SelectionState;
import app.model.RecognitionSlot;
import app.model.ItemGroup;
import app.util.MediaRepository;

import java.util.ArrayList;
import java.util.List;

public class RecognitionAdapter extends SectionAdapter<ItemGroup<RecognitionSlot>, RecognitionSlot> {
    /**
     * Entries in arrival order; an entry's adapter position is its index plus one because of the
     * loading row.
     */
    private final List<RecognitionSlot> items = new ArrayList<>();
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The loading row shows 0 out of 120 until the setters change these.
     */
    private int progress = 0, maxProgress = 120;

    public RecognitionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        clearItems();
    }

    /**
     * Accepts an artist only if it is neither "Not Found" nor empty and differs from the last
     * entry's artist, so only back-to-back repeats are rejected: A, B, A gives three entries.
     */
    private boolean isNewEntry(String artist) {
        if (artist.equals("Not Found") || artist.length() == 0) return false;
        if (items.size() == 0) return true;
        return !items.get(items.size() - 1).getValue().artistName.equals(artist);
    }

    private void clearItems() {
        items.clear();
    }
    private void onItemClick(HighlightViewHolder holder, View view) {
        MediaRepository.getInstance().vibrate();
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        // Subtract one for the loading row at position 0 to get the index into items.
        int position = holder.getAdapterPosition() - 1;
        SelectionState item = items.get(position).getValue();
        item.setSelected(!item.selected);
        items.get(position).setValue(item);
        // Republish the whole list so the flattened rows read by onBindViewHolder carry the
        // toggled state.
        replaceSection(new ItemGroup<>(getItems(), getItems().size()),
                "OnlineRecognition",
                "OnlineRecognition");
        // Add one back to turn the list index into the adapter position.
        notifyItemChanged(position + 1);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecyclerView.ViewHolder holder = viewHolder;

        if (holder instanceof HighlightViewHolder) {
            // Row p shows flattened item p-1 because row 0 is the loading row.
            RecognitionSlot item = getItem(position - 1);
            ((HighlightViewHolder) holder).bind(item);
        }

        // The loading row is redrawn from the current progress and maximum each time it binds.
        if (holder instanceof LoadingStepViewHolder) ((LoadingStepViewHolder) holder).updateState(progress, maxProgress);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any non-zero type, which getItemViewType returns for every row after the first, gets a
        // clickable entry row.
        if (viewType != 0) {
            HighlightViewHolder itemViewHolder = new HighlightViewHolder(inflater.inflate(R.layout.listrecognition_item, parent, false), context);
            itemViewHolder.itemView.setOnClickListener(v -> onItemClick(itemViewHolder, v));
            return itemViewHolder;
        }
        return new LoadingStepViewHolder(inflater.inflate(R.layout.online_loading, parent, false));
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) { }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        super.onDetachedFromRecyclerView(view);
        // The base class clears its sections and flattened rows; the entry list is emptied too so
        // nothing outlives the detach.
        items.clear();
    }
    @Override
    public List<RecognitionSlot> getItems() {
        return items;
    }

    @Override
    public ItemGroup<RecognitionSlot> replaceSection(ItemGroup<RecognitionSlot> section, String key, String oldKey) {
        if (section == null) return null;
        removeSection(oldKey, true);

        // A new key is appended, so its position in sectionKeys becomes its slot in sectionMap.
        int index = sectionKeys.indexOf(key);

        if (index < 0) {
            sectionKeys.add(key);
            index = sectionKeys.indexOf(key);
        }

        ItemGroup<RecognitionSlot> old = sectionMap.get(index);
        sectionMap.put(index, section);
        rebuildItems();
        return old;
    }
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;//Loading item
        }
        return 1;//Detected items
    }

    @Override
    public int getItemCount() {
        // One extra row for the loading item at position 0.
        return items.size() + 1;
    }
    /**
     * Returns false and changes nothing for a rejected artist. The new entry is numbered
     * items.size()+1 before it is added, so numbers start at 1; with two entries the third gets 3,
     * lands at index 2 and is announced at adapter position 3.
     */
    public boolean addEntry(String title, String album, String artist, String format) {
        if (isNewEntry(artist)) {
            items.add(new RecognitionSlot(0, new SelectionState(artist, album, title, format, items.size() + 1)));
            replaceSection(new ItemGroup<>(getItems(), getItems().size()),
                    "OnlineRecognition",
                    "OnlineRecognition");
            notifyItemInserted(items.size());
            return true;
        }
        return false;
    }
    public RecognitionSlot getItem(int position) {
        return super.getItemAt(position);
    }
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }
    public void setProgress(int progress) {
        // Skipping unchanged values avoids rebinding the loading row on repeated updates.
        if (this.progress == progress) return;

        this.progress = progress;
        notifyItemChanged(0);
    }
}
