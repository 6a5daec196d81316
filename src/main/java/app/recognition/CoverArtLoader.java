/*
 * Fetches cover art from the Cover Art Archive for a MusicBrainz release, falling back to its
 * release group, and decodes the chosen image into a Bitmap. loadCoverArt registers itself as the
 * client's progress listener, so download percentages reach the given CoverArtTask through
 * setProgressImageDownload. The two share progressSeen, which is reset before each image scan and
 * set by the callback. Every failure is printed and ends in a null result.
 */
package app.recognition;

import android.graphics.Bitmap;
import android.util.Log;

import app.artwork.CoverArtTask;

import app.util.MediaRepository;

import com.melnotec.utils.MediaUtils;

import fm.last.musicbrainz.coverart.CoverArt;
import fm.last.musicbrainz.coverart.CoverArtArchiveClient;
import fm.last.musicbrainz.coverart.CoverArtImage;
import fm.last.musicbrainz.coverart.impl.DefaultCoverArtArchiveClient;
import fm.last.musicbrainz.coverart.impl.progressImageListener;

import java.io.InputStream;
import java.util.Iterator;
import java.util.UUID;

public class CoverArtLoader  implements progressImageListener {

    private CoverArtTask progressListener;
    private boolean progressSeen = false;


    /**
     * Both IDs must be UUID strings. UUID.fromString runs outside any try, so a malformed ID
     * throws IllegalArgumentException and a null one throws NullPointerException to the caller.
     */
    public Bitmap loadCoverArt(String mbReleaseId, String mbReleaseGroupId, CoverArtTask listener) {

        progressListener = listener;

        CoverArtArchiveClient client = new DefaultCoverArtArchiveClient();
        Log.d(CoverArtLoader.class.getName(), "ReleaseID =" + mbReleaseId);
        Log.d(CoverArtLoader.class.getName(), "ReleaseGroupID =" + mbReleaseGroupId);
        CoverArt coverart = null;
        UUID mbid = UUID.fromString(mbReleaseId);
        UUID gbid = UUID.fromString(mbReleaseGroupId);

        // download progress is reported back to this loader
        client.addListener(this);

        // found turns true once the release lookup returns a record, even one with no images, so
        // the release-group lookup runs only when that lookup returned null or threw.
        boolean found = false;
        CoverArtImage image = null;

        try {
            coverart = client.getByMbid(mbid);
            if (coverart != null) {
                found = true;
                Iterator ci = coverart.getImages().iterator();
                progressSeen = false;
                // Keeps the most recent image taken and stops early only if a progress callback
                // set progressSeen; with no callback it ends on the last image.
                while (ci.hasNext() && !progressSeen) {
                    image = (CoverArtImage) ci.next();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!found) {
            try {
                coverart = client.getReleaseGroupByMbid(gbid);
                if (coverart != null) {
                    Iterator ci = coverart.getImages().iterator();
                    progressSeen = false;
                    while (ci.hasNext() && !progressSeen) {
                        image = (CoverArtImage) ci.next();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (image != null) {
            InputStream stream = null;
            try {
                stream = image.getImage();
                // MediaRepository.bufferSize is passed as both size limits.
                return MediaUtils.decodeSampledStream(stream, MediaRepository.bufferSize, MediaRepository.bufferSize);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether decoding succeeded or threw, and errors from close
                // are ignored.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void setProgressImageDownload(float percent) {
        progressSeen = true;
        progressListener.reportProgress((int) percent);
    }
}
