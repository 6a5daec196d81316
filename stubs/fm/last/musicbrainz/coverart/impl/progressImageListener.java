// Stand-in for the Cover Art Archive client the app was built with (see CoverArtArchiveClient):
// told how much of an image has been downloaded, in percent.
package fm.last.musicbrainz.coverart.impl;

public interface progressImageListener {
    void setProgressImageDownload(float percent);
}
