package model;

import android.text.Spanned;

/**
 * A station row.
 */
public class RadioEntry {
    private final String logoUrl;
    private final Spanned title;
    private final String linkUrl;
    private final String radioCount;
    private final Spanned comment;
    private boolean active;

    /**
     * radioCount is the number of stations the page gives, or "" (or a genre id) when it gives
     * none.
     */
    public RadioEntry(String logoUrl, Spanned title, String linkUrl, String radioCount, Spanned comment) {
        this.logoUrl = logoUrl;
        this.title = title;
        this.linkUrl = linkUrl;
        this.radioCount = radioCount;
        this.comment = comment;
    }

    public Spanned getTitle() {
        return title;
    }

    /**
     * The comment line shown under the title.
     */
    public Spanned getArtist() {
        return comment;
    }

    /**
     * The station's link, which also names the station whose stream info is shown.
     */
    public String getStreamName() {
        return linkUrl;
    }

    /**
     * Only the active (playing) station shows stream info.
     */
    public boolean hasStreamInfo() {
        return active;
    }

    public String getImageUrl() {
        return logoUrl;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getRadioCount() {
        return radioCount;
    }
}
