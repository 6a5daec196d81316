/*
 * Finds an artist by name: it normalizes the name, searches Last.fm, takes the first result whose
 * normalized name contains or is contained in the query, ignoring case, then fetches that artist's
 * info and image URL.
 */
package app.lastfm;

import android.util.Log;

import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.MediaRepository;

public class LastFmArtistSource extends ArtistSource {

    private ArtistInfo artistInfo = null;
    /**
     * Name of the matched search result, passed to getInfo; it stays set across later calls.
     */
    private String matchedUrl = null;

    LastFmArtistSource(String name) {
        super(name);
    }

    private ArtistInfo searchArtist() {
        final ArtistInfo artistInfo = new ArtistInfo();

        // A null name yields an ArtistInfo with a null name, which ArtistRepository treats as a
        // miss.
        if (artistName == null) {
            MediaRepository.log(Log.DEBUG, this, "artistName is null");
            return artistInfo;
        }

        // normalize search term
        artistName = artistName.replaceAll("\\[", " ").replaceAll("\\]", " ");
        // Brackets, parentheses, underscores, hyphens and plus signs all become spaces, written
        // back into artistName; "AC-DC (Live)" becomes "AC DC  Live ".
        artistName = artistName.replaceAll("\\(", " ").replaceAll("\\)", " ");
        artistName = artistName.replaceAll("\\_", " ");
        artistName = artistName.replaceAll("\\-", " ");
        artistName = artistName.replaceAll("\\+", " ");

        // search by the normalized name
        Iterator<de.umass.lastfm.Artist> iterator = de.umass.lastfm.Artist.search(artistName, MediaRepository.primaryLabel).iterator();
        while (iterator.hasNext()) {
            de.umass.lastfm.MusicEntry mc = iterator.next();
            // a result matches when either normalized name contains the other
            String term = mc.getName();
            if (term == null) continue;
            term = term.replaceAll("\\[", " ").replaceAll("\\]", " ");
            term = term.replaceAll("\\(", " ").replaceAll("\\)", " ");
            term = term.replaceAll("\\_", " ");
            term = term.replaceAll("\\-", " ");
            term = term.replaceAll("\\+", " ");
            // Pattern.quote makes the result name literal, so this is a plain substring test:
            // result "AC DC" is found in query "ac dc  live ".
            Pattern pattern = Pattern.compile("(" + Pattern.quote(term.toLowerCase(Locale.getDefault())) + ")");
            Matcher matcher = pattern.matcher(artistName.toLowerCase(Locale.getDefault()));
            if (matcher.find()) {
                matchedUrl = mc.getName();
                break;
            }
            // Reverse direction, the query inside the result name: query "ac dc" matches result
            // "ac dc live".
            pattern = Pattern.compile("(" + Pattern.quote(artistName.toLowerCase(Locale.getDefault())) + ")");
            matcher = pattern.matcher(term.toLowerCase(Locale.getDefault()));
            if (matcher.find()) {
                matchedUrl = mc.getName();
                break;
            }
        }

        // fetch metadata
        if (matchedUrl != null) {
            try {
                de.umass.lastfm.MusicEntry mc = de.umass.lastfm.Artist.getInfo(matchedUrl, MediaRepository.primaryLabel);
                if (mc == null) return artistInfo;

                artistInfo.name = mc.getName();
                String url = fetchImageUrl(mc.getUrl());
                if (url != null) {
                    artistInfo.imageUrl = url;
                }
            } catch (Exception e) {
                e.printStackTrace();
                MediaRepository.log(Log.INFO, this, e.getMessage());
            }
        }

        return artistInfo;
    }

    /**
     * Runs a fresh search on every call rather than reusing an earlier result.
     */
    @Override
    public ArtistInfo getArtist() {
        loadArtist();
        return artistInfo;
    }

    protected void loadArtist() {
        artistInfo = searchArtist();
    }

}
