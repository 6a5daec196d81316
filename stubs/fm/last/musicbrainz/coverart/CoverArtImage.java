// Stand-in for the Cover Art Archive client the app was built with (see CoverArtArchiveClient):
// one image; getImage downloads it, reporting the progress to the client's listeners.
package fm.last.musicbrainz.coverart;

import fm.last.musicbrainz.coverart.impl.progressImageListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class CoverArtImage {
    private final String url;
    private final List<progressImageListener> listeners;

    public CoverArtImage(String url, List<progressImageListener> listeners) {
        this.url = url;
        this.listeners = listeners;
    }

    public InputStream getImage() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            int length = connection.getContentLength();
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(length, 8192));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                if (length > 0) {
                    for (progressImageListener listener : listeners) {
                        listener.setProgressImageDownload(100f * out.size() / length);
                    }
                }
            }
            return new ByteArrayInputStream(out.toByteArray());
        } finally {
            connection.disconnect();
        }
    }
}
