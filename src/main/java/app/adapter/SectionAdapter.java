/*
 * Keeps named sections of slots and shows them as one flat RecyclerView list. sectionKeys gives
 * each key a slot number, sectionMap holds the group for each slot, and rebuildItems concatenates
 * the groups in slot order into flatItems, which getItemAt, getItemViewType and getItemCount read.
 * replaceSection adds or swaps a group and sends range notices sized by the old and new counts,
 * while selectedIndex is kept for subclasses.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ItemGroup;
import app.model.ValueSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class SectionAdapter<T extends ItemGroup<M>, M extends ValueSlot<?>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public int getItemViewType(int position) {
        // View types come from each slot's id; -1 is returned only when there are no rows.
        if (flatItems.size() > 0) return flatItems.get(position).getId();
        return -1;
    }
    private SectionListener listener;
    private int selectedSection = -1;
    /**
     * Package-private, with -1 meaning no selection; subclasses keep their selected row here.
     */
    int selectedIndex;
    /**
     * TreeMap keys are slot numbers from sectionKeys, so iteration follows the order in which keys
     * were added.
     */
    Map<Integer, T> sectionMap = new TreeMap<>();
    List<String> sectionKeys = new ArrayList<>();
    private final List<M> flatItems = new ArrayList<>();
    SectionAdapter() {
        selectedIndex = -1;
    }

    SectionAdapter(SectionListener listener) {
        this.listener = listener;
        selectedIndex = -1;
    }

    /**
     * Returns the number of flattened items in the sections before the given key.
     */
    private int getSectionOffset(String key) {
        // An unknown key gives index -1, the loop does not run and the offset is 0.
        int index = sectionKeys.indexOf(key);
        int calculatedOffset = 0;

        for (int i = 0; i < index; i++) {
            ItemGroup itemGroups = sectionMap.get(i);

            if (itemGroups != null) {
                calculatedOffset += itemGroups.getCount();
            }
        }
        return calculatedOffset;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        super.onDetachedFromRecyclerView(view);
        sectionKeys.clear();
        flatItems.clear();
        sectionMap.clear();
    }

    public M getItemAt(int index) {
        return flatItems.get(index);
    }

    /**
     * Removes the currently selected section if the given key is known.
     */
    boolean removeSection(String sectionKey, boolean notify) {
        // Does nothing and returns false unless the key is registered and selectedSection is
        // non-negative.
        int index = sectionKeys.indexOf(sectionKey);

        if (index >= 0 && selectedSection >= 0) {
            if (null != listener) listener.onSectionRemoved(selectedSection - 1);
            sectionKeys.remove(sectionKey);
            flatItems.remove(selectedSection);
            sectionMap.remove(selectedSection);
            if (notify) {
                notifyItemChanged(selectedSection - 1);
                notifyItemRemoved(selectedSection);
            }
            selectedSection = -1;

            return true;
        }
        return false;
    }

    void rebuildItems() {
        flatItems.clear();

        // Only the first getCount() items of each group are copied, so a group's count, not its
        // list size, decides how many rows it shows.
        for (Map.Entry<Integer, T> map : sectionMap.entrySet()) {
            for (int i = 0; i < map.getValue().getCount(); i++) {
                flatItems.add(map.getValue().getItems().get(i));
            }
        }
    }

    public T replaceSection(T section, String newKey, String oldKey) {
        if (section == null) {
            return null;
        }

        removeSection(oldKey, true);

        boolean newEntry = false;
        int index = sectionKeys.indexOf(newKey);
        int offset = 0;

        // A new key is appended, so its rows start right after all existing rows.
        if (index < 0) {
            offset = flatItems.size();
            newEntry = true;

            sectionKeys.add(newKey);
            index = sectionKeys.indexOf(newKey);
        } else {
            offset = getSectionOffset(newKey);
        }

        T old = sectionMap.get(index);
        sectionMap.put(index, section);
        rebuildItems();

        if (newEntry) {//Insertion
            notifyItemRangeInserted(offset, section.getCount());
        } else {
            // Positive countDiff means the section shrank. Old 5, new 3: rows offset+3 and
            // offset+4 are removed and 3 rows changed; old 3, new 5: 2 rows are inserted at
            // offset+3 and 3 rows changed. The changed count always equals the smaller of the two
            // counts.
            int countDiff = old != null ? old.getCount() - section.getCount() : 0;

            if (countDiff > 0) {
                notifyItemRangeRemoved(offset + section.getCount(), countDiff);
            } else if (countDiff < 0) {
                notifyItemRangeInserted(offset + old.getCount(), -countDiff);
            }
            notifyItemRangeChanged(offset, Math.min(section.getCount(), section.getCount() + countDiff));
        }
        return old;
    }

    @Override
    public int getItemCount() {
        return flatItems.size();
    }

    public interface SectionListener {
        void onSectionRemoved(int sectionPosition);
    }

    public abstract List<M> getItems();
}
