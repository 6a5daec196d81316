package app.model;

import java.util.List;

/**
 * One section of a SectionAdapter: its items and how many of them the section shows.
 */
public class ItemGroup<M> {
    private final List<M> items;
    private final int count;

    public ItemGroup(List<M> items, int count) {
        this.items = items;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public List<M> getItems() {
        return items;
    }
}
