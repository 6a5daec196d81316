// Stand-in for the Cover Art Archive client the app was built with (see CoverArtArchiveClient):
// the images of one release or release group.
package fm.last.musicbrainz.coverart;

import java.util.List;

public class CoverArt {
    private final List<CoverArtImage> images;

    public CoverArt(List<CoverArtImage> images) {
        this.images = images;
    }

    public List<CoverArtImage> getImages() {
        return images;
    }
}
