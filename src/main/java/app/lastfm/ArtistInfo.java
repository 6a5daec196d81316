/*
 * Holder for an artist's name and image URL; both start null.
 */
package app.lastfm;

public class ArtistInfo {
    public String name = null;
    public String imageUrl = null;
}
