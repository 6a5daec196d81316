// Stand-in for the Qianqian lyrics service (ttlrcct.qianqian.com/dll/lyricsvr.dll): "?sh?Artist=<hex>&Title=<hex>"
// (UTF-16LE hex of the lower-cased names without punctuation and spaces) answers <result><lrc id artist title/>...
// for the matching songs of lyrics/qianqian/ in the data folder; "?dl?Id=<id>&Code=<sign>" answers that song's LRC
// text (the sign is not checked).
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class QianqianHandler implements HttpHandler {
    private final File data;

    QianqianHandler(File data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null || !exchange.getRequestURI().getPath().endsWith("/dll/lyricsvr.dll")) {
            WebStandIn.send(exchange, 404, "text/plain", "no such method");
            return;
        }
        String command = raw.contains("?") ? raw.substring(0, raw.indexOf('?')) : "";
        Map<String, String> params = new HashMap<>();
        for (String pair : raw.substring(raw.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        List<LyricsData.Song> songs = LyricsData.songs(data, "qianqian");
        if (command.equals("sh")) {
            String artist = unhex(params.get("Artist")), title = unhex(params.get("Title"));
            if (artist == null || title == null) {
                WebStandIn.send(exchange, 400, "text/plain", "bad hex");
                return;
            }
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
            for (int i = 0; i < songs.size(); i++) {
                LyricsData.Song s = songs.get(i);
                if (near(key(s.artist), artist) && near(key(s.title), title)) {
                    xml.append("<lrc id=\"").append(i).append("\" artist=\"").append(LyricsData.xml(s.artist))
                            .append("\" title=\"").append(LyricsData.xml(s.title)).append("\"></lrc>");
                }
            }
            // Sent as text/html: the client parses the answer as an HTML page and reads the XML out of its body.
            WebStandIn.send(exchange, 200, "text/html; charset=utf-8", xml.append("</result>").toString());
        } else if (command.equals("dl")) {
            int id;
            try {
                id = Integer.parseInt(params.get("Id"));
            } catch (NumberFormatException e) {
                id = -1;
            }
            if (id < 0 || id >= songs.size()) {
                WebStandIn.send(exchange, 404, "text/plain", "");
            } else {
                WebStandIn.send(exchange, 200, "text/plain; charset=utf-8", songs.get(id).text());
            }
        } else {
            WebStandIn.send(exchange, 400, "text/plain", "unknown command");
        }
    }

    /** The form the client searches with: lower case, no punctuation, no spaces. */
    private static String key(String s) {
        return s.replaceAll("[\\p{P} ]", "").toLowerCase();
    }

    /** Either name holds the other. */
    private static boolean near(String a, String b) {
        return a.contains(b) || b.contains(a);
    }

    /** UTF-16LE text from its hex form; null when the hex is malformed. */
    private static String unhex(String hex) {
        if (hex == null || hex.length() % 4 != 0) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < hex.length(); i += 2) bytes.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        } catch (NumberFormatException e) {
            return null;
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_16LE);
    }
}
