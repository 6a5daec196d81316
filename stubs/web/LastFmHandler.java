// Stand-in for the Last.fm web service API (ws.audioscrobbler.com/2.0/, as lastfm-java calls it: a POST form
// with method, api_key and its parameters): artist.search and artist.getInfo answer lastfm-java's XML from the
// folders lastfm/<Artist>/ of the data folder (bio.html: the biography, whose first paragraph is the summary;
// mbid: the MusicBrainz id; images/: the artist's pictures); an unknown artist is Last.fm's error 6.
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class LastFmHandler implements HttpHandler {
    private final File data;
    private final String webBase;

    /** webBase: where the artist pages are served (the artists' url). */
    LastFmHandler(File data, String webBase) {
        this.data = data;
        this.webBase = webBase;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = WebStandIn.query(exchange);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String method = LyricsData.fold(p.get("method"));
        if (p.get("api_key") == null) {
            fail(exchange, 10, "Invalid API key - You must be granted a valid key by last.fm");
        } else if (method.equals("artist.search")) {
            String term = LyricsData.fold(p.get("artist"));
            StringBuilder xml = new StringBuilder();
            int n = 0;
            for (File a : artists(data)) {
                String name = LyricsData.fold(a.getName());
                if (term.isEmpty() || !(name.contains(term) || term.contains(name))) continue;
                xml.append("<artist>").append(entry(a)).append("</artist>");
                n++;
            }
            ok(exchange, "<results for=\"" + LyricsData.xml(p.getOrDefault("artist", "")) + "\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">"
                    + "<opensearch:totalResults>" + n + "</opensearch:totalResults><opensearch:startIndex>0</opensearch:startIndex>"
                    + "<opensearch:itemsPerPage>30</opensearch:itemsPerPage><artistmatches>" + xml + "</artistmatches></results>");
        } else if (method.equals("artist.getinfo")) {
            File found = null;
            for (File a : artists(data)) {
                if (p.containsKey("mbid") ? p.get("mbid").equals(read(new File(a, "mbid")).trim())
                        : LyricsData.fold(a.getName()).equals(LyricsData.fold(p.get("artist")))) found = a;
            }
            if (found == null) {
                fail(exchange, 6, "The artist you supplied could not be found");
                return;
            }
            String bio = read(new File(found, "bio.html")).trim();
            int para = bio.indexOf("\n\n");
            String summary = para < 0 ? bio : bio.substring(0, para);
            ok(exchange, "<artist>" + entry(found) + "<bio><published>01 Jan 2020, 00:00</published><summary>" + LyricsData.xml(summary)
                    + "</summary><content>" + LyricsData.xml(bio) + "</content></bio></artist>");
        } else {
            fail(exchange, 3, "Invalid Method - No method with that name in this package");
        }
    }

    /** The name, mbid, url and image elements of an artist. */
    private String entry(File artist) throws IOException {
        StringBuilder xml = new StringBuilder("<name>").append(LyricsData.xml(artist.getName())).append("</name><mbid>")
                .append(LyricsData.xml(read(new File(artist, "mbid")).trim())).append("</mbid><url>")
                .append(LyricsData.xml(webBase + "/music/" + path(artist.getName()))).append("</url>");
        for (File image : images(artist)) {
            xml.append("<image size=\"extralarge\">").append(LyricsData.xml(webBase + "/img/" + path(artist.getName()) + "/" + path(image.getName())))
                    .append("</image>");
        }
        return xml.toString();
    }

    private static void ok(HttpExchange exchange, String content) throws IOException {
        WebStandIn.send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"ok\">" + content + "</lfm>");
    }

    private static void fail(HttpExchange exchange, int code, String message) throws IOException {
        WebStandIn.send(exchange, 400, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"failed\"><error code=\""
                + code + "\">" + LyricsData.xml(message) + "</error></lfm>");
    }

    /** The artists' folders, sorted by name. */
    static List<File> artists(File data) {
        File[] dirs = new File(data, "lastfm").listFiles(File::isDirectory);
        if (dirs == null) return new ArrayList<>();
        Arrays.sort(dirs);
        return Arrays.asList(dirs);
    }

    /** An artist's pictures, sorted by name. */
    static List<File> images(File artist) {
        File[] files = new File(artist, "images").listFiles(File::isFile);
        if (files == null) return new ArrayList<>();
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    static String path(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String read(File f) throws IOException {
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }
}
