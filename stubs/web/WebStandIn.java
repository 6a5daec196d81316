// Stand-in for the web services the app calls (lyrics sites, Last.fm, AcoustID, Cover Art Archive, the
// radio directory, SoundCloud), none of which can be reached here: one HTTP server on 127.0.0.1 with a
// handler per service, each answering from a data folder. The start and the tests point the app's
// base-address settings at it.
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class WebStandIn {
    public final File data;
    private final HttpServer server;

    private WebStandIn(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Serves the given data folder on a free loopback port and points the app's settings at it. */
    public static WebStandIn start(File data) throws IOException {
        WebStandIn web = new WebStandIn(data);
        web.server.start();
        web.pointSettings();
        return web;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each service's handler, under its own path, and the app's setting that names its address. */
    private void pointSettings() {
        // song recognition and covers
        server.createContext("/acoustid", new AcoustIdHandler(data));
        app.artwork.ChromaprintLookupTask.lookupUrl = baseUrl() + "/acoustid/v2/lookup";
        server.createContext("/coverart", new CoverArtHandler(data, baseUrl() + "/coverart"));
        fm.last.musicbrainz.coverart.impl.DefaultCoverArtArchiveClient.baseUrl = baseUrl() + "/coverart";
        server.createContext("/soundcloud", new SoundCloudHandler(data));
        app.query.CloudQuery.apiUrl = baseUrl() + "/soundcloud";
        // Lyrics and Last.fm (song info pager)
        server.createContext("/qianqian", new QianqianHandler(data));
        lyrics.QianqianLyricsSource.baseUrl = baseUrl() + "/qianqian";
        server.createContext("/chartlyrics", new ChartLyricsHandler(data));
        lyrics.ChartLyricsSource.baseUrl = baseUrl() + "/chartlyrics";
        server.createContext("/lyricsovh", new LyricsOvhHandler(data));
        lyrics.LyricsOvhSource.baseUrl = baseUrl() + "/lyricsovh";
        server.createContext("/lyricsnmusic", new LyricsNMusicHandler(data, baseUrl() + "/lyricsnmusic"));
        lyrics.LyricsNMusicSource.baseUrl = baseUrl() + "/lyricsnmusic";
        server.createContext("/lastfm", new LastFmHandler(data, baseUrl() + "/lastfm-web"));
        de.umass.lastfm.Caller.getInstance().setApiRootUrl(baseUrl() + "/lastfm/2.0/");
        de.umass.lastfm.Caller.getInstance().setCache(null);
        server.createContext("/lastfm-web", new LastFmWebHandler(data, baseUrl() + "/lastfm-web"));
        app.lastfm.ArtistSource.webRoot = baseUrl() + "/lastfm-web";
        server.createContext("/radio", new RadioDirectory(data));
        fetch.RadioListLoader.BASE_URL = baseUrl() + "/radio";
        fetch.OnAirFetcher.UPDATE_URL = baseUrl() + "/radio/en/OnAir/Update";
    }

    /** The decoded query parameters of a request (the last value of a repeated name wins). */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Sends a whole answer with the given status and content type. */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }
}
