package app.coverlookup;

import android.util.Log;

import de.umass.lastfm.Album;
import de.umass.lastfm.ImageHolder;
import de.umass.lastfm.ImageSize;
import de.umass.lastfm.Track;

import app.util.MediaRepository;

/**
 * Resolves a cover image address for a song from its tags through Last.fm: the album's image
 * (album.getInfo), else the album named by the track (track.getInfo). The Last.fm address is
 * lastfm-java's own setting, Caller.getInstance().setApiRootUrl.
 */
public class UrlRequestBuilder {
    private final String artist;
    private final String album;
    private final String title;

    public UrlRequestBuilder(String artist, String album, String title, String genre) {
        this.artist = artist;
        this.album = album;
        this.title = title;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static String largestImage(ImageHolder holder) {
        if (holder == null) return null;
        final ImageSize[] sizes = {ImageSize.MEGA, ImageSize.EXTRALARGE, ImageSize.LARGE, ImageSize.MEDIUM, ImageSize.SMALL};
        for (ImageSize size : sizes) {
            final String url = holder.getImageURL(size);
            if (!isEmpty(url)) return url;
        }
        return null;
    }

    public UrlResult resolve() {
        final UrlResult result = new UrlResult();
        if (isEmpty(artist)) return result;
        try {
            String albumName = album;
            if (isEmpty(albumName) && !isEmpty(title)) {
                final Track track = Track.getInfo(artist, title, MediaRepository.primaryLabel);
                if (track != null) albumName = track.getAlbum();
            }
            if (!isEmpty(albumName)) {
                result.url = largestImage(Album.getInfo(artist, albumName, MediaRepository.primaryLabel));
            }
        } catch (Exception e) {
            MediaRepository.log(Log.INFO, this, e.getMessage());
        }
        return result;
    }
}
