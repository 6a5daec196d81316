/*
 * Holds a copy of the given items plus an id and a counter that starts at 0 and only grows through
 * incrementCount; SectionedAdapter reads the id as the number of rows the section shows.
 */
package app.adapter;

import model.ListItem;

import java.util.ArrayList;
import java.util.List;

public class SectionData {
    private int count, sectionId;
    private List<ListItem> items = new ArrayList<>();

    public SectionData(List<ListItem> items, int id) {
        this.sectionId = id;
        this.items.addAll(items);
        count = 0;
    }

    public int getCount() {
        return count;
    }

    public List<ListItem> getItems() {
        return items;
    }

    int getSectionId() {
        return sectionId;
    }
    void incrementCount() {
        count++;
    }

    /**
     * Keeps the given list itself, not a copy as the constructor makes.
     */
    void setItems(List<ListItem> item, int id) {
        items = item;
        sectionId = id;
    }
}
