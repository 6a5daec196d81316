package model;

/**
 * A row of the radio and cloud lists. The type is the view type (0 RadioEntry, 1 LoadMoreItem,
 * 3 GenreNode, 4 AlbumItem, 5 TagCloudItem, 7 RadioInfo, 8 MediaTrack, 9 CloudTrack) and tells
 * what the data is.
 */
public class ListItem {
    private final int type;
    private final Object data;

    public ListItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
