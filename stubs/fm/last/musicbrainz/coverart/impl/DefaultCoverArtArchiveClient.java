// Stand-in for the Cover Art Archive client the app was built with (see CoverArtArchiveClient):
// reads the archive's JSON listing of a release or release group from baseUrl.
package fm.last.musicbrainz.coverart.impl;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonValue;
import fm.last.musicbrainz.coverart.CoverArt;
import fm.last.musicbrainz.coverart.CoverArtArchiveClient;
import fm.last.musicbrainz.coverart.CoverArtImage;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DefaultCoverArtArchiveClient implements CoverArtArchiveClient {
    /** The archive's address; a setting, so that it can point at another server. */
    public static String baseUrl = "https://coverartarchive.org";

    private final List<progressImageListener> listeners = new ArrayList<>();

    @Override
    public CoverArt getByMbid(UUID mbid) throws Exception {
        return read("/release/" + mbid);
    }

    @Override
    public CoverArt getReleaseGroupByMbid(UUID mbid) throws Exception {
        return read("/release-group/" + mbid);
    }

    @Override
    public void addListener(progressImageListener listener) {
        listeners.add(listener);
    }

    private CoverArt read(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            List<CoverArtImage> images = new ArrayList<>();
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                for (JsonValue image : Json.parse(reader).asObject().get("images").asArray()) {
                    images.add(new CoverArtImage(image.asObject().get("image").asString(), listeners));
                }
            }
            return new CoverArt(images);
        } finally {
            connection.disconnect();
        }
    }
}
