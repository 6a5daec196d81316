/*
 * Flattens named sections of list items into one list, with an optional header row and one
 * optional inserted detail row. sectionKeys names each slot, sections holds each slot's section,
 * and rebuildItems copies as many items from each section as its getSectionId value into
 * flatItems. Notified positions are shifted by one when hasHeader is set. insertSection records
 * selectedPosition for the detail row and removeSection takes it out again, telling the
 * SectionChangeListener the position of the row above it.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.FilterListener;
import model.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class SectionedAdapter<S extends app.adapter.SectionData> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Flattened position of the detail row, or -1 when none is shown.
     */
    private int selectedPosition = -1;
    /**
     * When true, each notified position is shifted by one for a header row that flatItems does not
     * hold.
     */
    boolean hasHeader = false;
    SectionChangeListener listener;
    TreeMap<Integer, S> sections;
    List<String> sectionKeys;
    List<ListItem> flatItems;
    FilterListener host;

    SectionedAdapter(FilterListener host, SectionChangeListener listener) {
        this.host = host;
        this.sections = new TreeMap<>();
        this.sectionKeys = new ArrayList<>();
        this.flatItems = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (flatItems.size() > 0) return flatItems.get(position).getType();
        else return -1;
    }

    public void clearAll() {
        // The count is read before clearing so the removal notice covers every former row,
        // starting after the header.
        int count = this.flatItems.size();

        this.sectionKeys.clear();
        this.flatItems.clear();
        this.sections.clear();
        this.selectedPosition = -1;

        notifyItemRangeRemoved(hasHeader ? 1 : 0, count);
    }

    private int getSectionOffset(String key) {
        // Sums getSectionId over the slots before the key; an unknown key gives 0.
        int index = sectionKeys.indexOf(key);
        int calculatedOffset = 0;

        for (int i = 0; i < index; i++) {
            app.adapter.SectionData itemGroups = (app.adapter.SectionData) sections.get(i);

            calculatedOffset += itemGroups.getSectionId();
        }
        return calculatedOffset;
    }

    private boolean removeSection(String sectionKey, boolean notify) {
        int index = sectionKeys.indexOf(sectionKey);

        // Nothing happens and false is returned unless the key is known and a detail row is
        // selected.
        if (index >= 0 && selectedPosition >= 0) {
            if (null != listener) listener.onSectionRemoved(selectedPosition - 1 + (hasHeader ? 1 : 0));
            sectionKeys.remove(sectionKey);
            flatItems.remove(selectedPosition);
            sections.remove(selectedPosition);
            if (notify) {
                // Both the row above and the detail row itself are notified, each shifted for the
                // header.
                notifyItemChanged(selectedPosition - 1 + (hasHeader ? 1 : 0));
                notifyItemRemoved(selectedPosition + (hasHeader ? 1 : 0));
            }
            selectedPosition = -1;
            return true;
        }
        return false;
    }

    private void rebuildItems() {
        flatItems.clear();

        for (Map.Entry<Integer, S> map : sections.entrySet()) {
            // getSectionId serves as the row count here.
            for (int i = 0; i < map.getValue().getSectionId(); i++) {
                flatItems.add(map.getValue().getItems().get(i));
            }
        }
    }

    /**
     * Removes any detail row under fallbackKey first, then finds the slot by oldKey, falling back
     * to newKey, renames it to newKey and stores the section there. Only a change notice over the
     * new section's row count is sent, with no insert or remove notices.
     */
    public S replaceSection(S section, String oldKey, String newKey, String fallbackKey) {
        if (section == null) return null;

        removeSection(fallbackKey, true);

        int offset = getSectionOffset(oldKey);

        if (offset < 0) return null;

        int index = sectionKeys.indexOf(oldKey);

        if (index < 0) {
            index = sectionKeys.indexOf(newKey);
        }
        if (index < 0) return null;

        app.adapter.SectionData old = (app.adapter.SectionData) sections.get(index);

        sectionKeys.set(index, newKey);
        sections.put(index, section);
        rebuildItems();
        notifyItemRangeChanged(getSectionOffset(newKey) + (hasHeader ? 1 : 0), section.getSectionId());
        return (S) old;
    }

    public List<ListItem> getSectionItems(String key) {
        int index = sectionKeys.indexOf(key);
        app.adapter.SectionData itemGroups = (app.adapter.SectionData) sections.get(index);

        return itemGroups.getItems();
    }

    @Override
    public int getItemCount() {
        return flatItems.size();
    }

    public ListItem getItemAt(int position) {
        return flatItems.get(position);
    }

    public S getSection(String key) {
        if (getSectionOffset(key) < 0) return null;

        int index = sectionKeys.indexOf(key);

        if (index < 0) return null;
        return sections.get(index);
    }

    public void insertSection(S section, int position, String newKey, String oldKey, boolean replace) {
        // Positions outside 0..flatItems.size() are ignored.
        if (position > flatItems.size() || position < 0) return;

        // A null section or one with id 0 only records the position; no row is inserted.
        if (section == null) {
            this.selectedPosition = position;
        } else if (section.getSectionId() == 0) {
            this.selectedPosition = position;
        } else {
            // Choosing the row that is already selected removes its detail row, so a second click
            // collapses it.
            if (this.selectedPosition == position) {
                removeSection(oldKey, replace);
            } else {
                int oldSelected = this.selectedPosition;

                // Removing an earlier detail row above the target moves the target up one: old 3,
                // target 6 gives 5.
                if (removeSection(oldKey, replace) && position > oldSelected) {
                    position--;
                    this.selectedPosition = position;
                } else {
                    this.selectedPosition = position;
                }
                // Only the section's first item becomes a row, inserted straight into flatItems
                // rather than through rebuildItems.
                flatItems.add(position, section.getItems().get(0));
                sectionKeys.add(newKey);
                sections.put(position, section);

                if (null != listener)
                    listener.onSectionInserted(this.selectedPosition - 1 + (hasHeader ? 1 : 0));
                // The insert notice is sent only when replace is true.
                if (replace) notifyItemInserted(position + (hasHeader ? 1 : 0));
            }
        }
    }
    public S mergeSection(S additionalPath, String oldKey, String newKey) {
        if (additionalPath == null) return null;

        boolean toggleView = false;
        int oldSelected = selectedPosition;
        S oldData = null;

        // An open detail row is taken out silently and put back at the same position after the
        // merge.
        if (oldSelected >= 0) {
            oldData = sections.get(oldSelected);
            removeSection(newKey, false);
            toggleView = true;
        }
        int offset = getSectionOffset(oldKey);

        if (offset < 0) return null;

        int index = sectionKeys.indexOf(oldKey);
        S old = sections.get(index);
        int oldRowCount = old.getSectionId();
        List<ListItem> items = old.getItems();
        // New items go before the last item of the section's list, which stays last.
        items.addAll(items.size() - 1, additionalPath.getItems());
        // The list is stored back with its new size as the id, so the section's row count becomes
        // the whole list.
        old.setItems(items, items.size());
        old.incrementCount();

        rebuildItems();
        if (toggleView) insertSection(oldData, oldSelected, newKey, newKey, false);
        // A selected section put back before the new items moves them one row down.
        int shift = toggleView && oldSelected < offset + oldRowCount ? 1 : 0;
        // Rows are inserted where the old last row was: offset 0, 10 old rows and a header give
        // position 10.
        notifyItemRangeInserted(offset + oldRowCount - 1 + shift + (hasHeader ? 1 : 0), additionalPath.getSectionId());
        return old;
    }
    public boolean removeIfSelected(int removeIndex, String newKeyHeader) {
        if (this.selectedPosition == removeIndex) {
            // Only the detail row at removeIndex is removed; any other index returns false with no
            // change.
            removeSection(newKeyHeader, true);
            return true;
        }
        return false;
    }

    /**
     * Same add-or-replace as SectionAdapter.replaceSection, but row counts come from getSectionId
     * and positions are shifted for the header; the change notice covers the smaller of the old
     * and new counts.
     */
    public S insertOrReplaceSection(S section, String key, String newKeyHeader) {
        if (section == null) return null;

        removeSection(newKeyHeader, true);

        boolean newEntry = false;
        int index = sectionKeys.indexOf(key);
        int offset = 0;

        if (index < 0) {
            offset = flatItems.size();
            newEntry = true;

            sectionKeys.add(key);
            index = sectionKeys.indexOf(key);
        } else {
            offset = getSectionOffset(key);
        }

        S old = sections.get(index);
        sections.put(index, section);
        rebuildItems();

        if (newEntry) {//Insertion
            notifyItemRangeInserted(offset + (hasHeader ? 1 : 0), section.getSectionId());
        } else {
            int countDiff = old.getSectionId() - section.getSectionId();

            if (countDiff > 0) {
                notifyItemRangeRemoved(offset + section.getSectionId() + (hasHeader ? 1 : 0), countDiff);
            } else if (countDiff < 0) {
                notifyItemRangeInserted(offset + old.getSectionId() + (hasHeader ? 1 : 0), -countDiff);
            }
            notifyItemRangeChanged(offset + (hasHeader ? 1 : 0), Math.min(old.getSectionId(), section.getSectionId()));
        }
        return old;
    }

    public void setItemAt(int position, ListItem track) {
        // Changes only the flattened row and sends no notice; the next rebuildItems refills rows
        // from the sections and drops the change.
        flatItems.set(position, track);
    }

    public interface SectionChangeListener {
        void onSectionRemoved(int sectionPosition);

        void onSectionInserted(int len);
    }

}
