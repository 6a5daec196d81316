package model;

/**
 * A search tag: its label and the search link; the current search is selected.
 */
public class RadioInfo {
    private final String name;
    private final String value;
    private final String extra;
    private boolean selected;

    public RadioInfo(String name, String value, String extra) {
        this.name = name;
        this.value = value;
        this.extra = extra;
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
