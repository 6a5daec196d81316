/*
 * Looks up an artist by the mbid given at construction, stored in artistName, then scrapes its
 * image URL.
 */
package app.lastfm;

import android.util.Log;

import app.util.MediaRepository;

public class LastFmMbidArtistSource extends ArtistSource {

    private ArtistInfo artistInfo = null;

    LastFmMbidArtistSource(String mbid) {
        super(mbid);
    }

    private ArtistInfo fetchByMbid() {
        final ArtistInfo artistInfo = new ArtistInfo();

        // A null key returns an ArtistInfo with a null name, which counts as a miss.
        if (artistName == null) return artistInfo;
        try {
            de.umass.lastfm.MusicEntry cc = de.umass.lastfm.Artist.getInfo(artistName, MediaRepository.primaryLabel);
            if (cc == null) return artistInfo;
            artistInfo.name = cc.getName();
            Log.e(LastFmMbidArtistSource.class.getName(), cc.getUrl());
            String url = fetchImageUrl(cc.getUrl());
            if (url != null) {
                artistInfo.imageUrl = url;
            }
        } catch (Exception e) {
            MediaRepository.log(Log.INFO, this, e.getMessage());
        }

        return artistInfo;
    }

    @Override
    public ArtistInfo getArtist() {
        loadArtist();
        return artistInfo;
    }

    protected void loadArtist() {
        artistInfo = fetchByMbid();
    }

}
