package model;

/**
 * A search tag: its label and the search link; the current search is selected. It keeps its
 * extra text where a sub-genre tag keeps its main genre.
 */
public class RadioInfo extends TagCloudItem {
    public RadioInfo(String name, String value, String extra) {
        super(name, value, extra);
    }
}
