package app.query;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.callback.PageListener;
import app.util.MediaRepository;

import com.melnotec.service.CloudObject;

/**
 * One SoundCloud track search. Type 0 searches the text of the tracks (q=), type 1 their tags
 * (tags=). The page goes to onPageLoaded(page, tracks, sectionId, query) on the main thread; a
 * failed request goes to onItemsMoved(page, sectionId).
 */
public class CloudQuery {
    /**
     * The SoundCloud API address and client id; settings, so they can be pointed at another
     * server.
     */
    public static String apiUrl = "https://api.soundcloud.com";
    public static String clientId = "";

    private final int type;
    private final int sectionId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;
    private volatile PageListener<CloudObject> listener;
    private String query;
    private int pageSize;
    private int offset;

    public CloudQuery(int type) {
        this(type, 0);
    }

    public CloudQuery(int type, int sectionId) {
        this.type = type;
        this.sectionId = sectionId;
    }

    public void setQuery(String query, int pageSize, int offset) {
        this.query = query;
        this.pageSize = pageSize;
        this.offset = offset;
    }

    public void setListener(PageListener<CloudObject> listener) {
        this.listener = listener;
    }

    /**
     * Nothing is delivered after this.
     */
    public void cancel() {
        cancelled = true;
        listener = null;
    }

    public void execute() {
        final String key = query;
        final int page = pageSize > 0 ? offset / pageSize : 0;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            List<CloudObject> tracks = null;
            try {
                tracks = fetch(key);
            } catch (Exception e) {
                MediaRepository.log(Log.INFO, CloudQuery.this, e.getMessage());
            }
            final List<CloudObject> result = tracks;
            handler.post(() -> {
                final PageListener<CloudObject> l = listener;
                if (cancelled || l == null) return;
                if (result != null) {
                    l.onPageLoaded(page, result, sectionId, key);
                } else {
                    l.onItemsMoved(page, sectionId);
                }
            });
        });
    }

    private List<CloudObject> fetch(String key) throws Exception {
        final String url = apiUrl + "/tracks?" + (type == 1 ? "tags=" : "q=") + URLEncoder.encode(key == null ? "" : key, "UTF-8")
                + "&limit=" + pageSize + "&offset=" + offset
                + "&client_id=" + URLEncoder.encode(clientId, "UTF-8");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            final InputStream in = connection.getInputStream();
            final ByteArrayOutputStream data = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                data.write(buffer, 0, n);
            }
            in.close();
            final JSONArray items = (JSONArray) new JSONParser().parse(new String(data.toByteArray(), StandardCharsets.UTF_8));
            final List<CloudObject> tracks = new ArrayList<>();
            for (Object item : items) {
                final JSONObject track = (JSONObject) item;
                // Tracks that can't be streamed are left out.
                final Object streamable = track.get("streamable");
                final String streamUrl = (String) track.get("stream_url");
                if (Boolean.FALSE.equals(streamable) || streamUrl == null) continue;
                final JSONObject user = (JSONObject) track.get("user");
                final String userName = user == null ? "" : (String) user.get("username");
                final Number duration = (Number) track.get("duration");
                tracks.add(new CloudObject(1,
                        streamUrl + (streamUrl.contains("?") ? "&" : "?") + "client_id=" + URLEncoder.encode(clientId, "UTF-8"),
                        (String) track.get("artwork_url"),
                        duration == null ? 0 : duration.longValue(),
                        userName,
                        (String) track.get("title"),
                        key));
            }
            return tracks;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
