package model;

/**
 * A sub-genre tag: its name, its link and the main genre it belongs to; one can be selected.
 */
public class TagCloudItem {
    private final String name;
    private final String value;
    private final String mainGenreId;
    private boolean selected;

    public TagCloudItem(String name, String value, String mainGenreId) {
        this.name = name;
        this.value = value;
        this.mainGenreId = mainGenreId;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
