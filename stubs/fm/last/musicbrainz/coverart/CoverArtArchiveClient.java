// Stand-in for the Cover Art Archive client the app was built with (a modified coverartarchive-api
// with download-progress listeners, which no registry serves): the lookups the app calls.
package fm.last.musicbrainz.coverart;

import fm.last.musicbrainz.coverart.impl.progressImageListener;
import java.util.UUID;

public interface CoverArtArchiveClient {
    /** The cover art of a release, or null when the archive has none. */
    CoverArt getByMbid(UUID mbid) throws Exception;

    /** The cover art of a release group, or null when the archive has none. */
    CoverArt getReleaseGroupByMbid(UUID mbid) throws Exception;

    void addListener(progressImageListener listener);
}
