/*
 * Looks up artist details by trying sources in order: an mbid lookup first when an mbid is given,
 * then a search by name. getArtist returns the first result with a non-empty name, or null when
 * every source misses.
 */
package app.lastfm;

import android.util.Log;

import app.util.MediaRepository;

public class ArtistRepository {

    private final ArtistSource[] sources;

    public ArtistRepository(String artistName, String mbid) {
        if (mbid != null) {
            sources = new ArtistSource[2];
            sources[0] = new LastFmMbidArtistSource(mbid);
            sources[1] = new LastFmArtistSource(artistName);
        } else {
            sources = new ArtistSource[1];
            sources[0] = new LastFmArtistSource(artistName);
        }
    }

    private ArtistInfo fetchFromSource(ArtistSource source) {
        ArtistInfo artistInfo = null;

        // Sources of neither subclass are not queried and count as a miss.
        if (source instanceof LastFmMbidArtistSource) {
            MediaRepository.log(Log.VERBOSE, this, "GetArtist lastFmArtistByMbid");
            artistInfo = source.getArtist();
        }

        if (source instanceof LastFmArtistSource) {
            MediaRepository.log(Log.VERBOSE, this, "GetArtist lastFmArtist");
            artistInfo = source.getArtist();
        }

        // A result with a null or empty name counts as a miss, so the next source is tried.
        if (artistInfo != null && artistInfo.name != null && artistInfo.name.length() > 0) {
            return artistInfo;
        }

        MediaRepository.log(Log.DEBUG, this, "GetArtist null");
        return null;
    }

    public ArtistInfo getArtist() {
        MediaRepository.log(Log.VERBOSE, this, "GetArtist");
        for (ArtistSource source : sources) {
            final ArtistInfo artistInfo = fetchFromSource(source);
            if (artistInfo != null) return artistInfo;
        }

        return null;
    }

}
