package model;

import android.text.Spanned;

/**
 * A recognised track from the fast recognition provider; the id is the provider row's _id.
 */
public class MediaTrack {
    private final Spanned artist;
    private final Spanned title;
    private final String albumUrl;
    private final int id;

    public MediaTrack(Spanned artist, Spanned title, String albumUrl, int id) {
        this.artist = artist;
        this.title = title;
        this.albumUrl = albumUrl;
        this.id = id;
    }

    public Spanned getTitle() {
        return title;
    }

    public Spanned getArtist() {
        return artist;
    }

    public String getArtwork() {
        return albumUrl;
    }

    public int getId() {
        return id;
    }
}
