package app.artwork;

/**
 * Receives the artwork decoded by AlbumArtTask (local album art) and UrlArtTask (an image URL).
 */
public interface FetchResultListener {
    void processFinish(ArtResult result);

    void processUrlFinish(ArtResult result);
}
