// Stand-in for LyricsNMusic (api.lyricsnmusic.com/songs?api_key&artist&track): answers the JSON array of
// matching songs [{title, artist, url, viewable}] from lyrics/lyricsnmusic/ of the data folder (an empty file
// is a song whose lyrics are not viewable); each url is a page here whose pre[itemprop=description] holds the text.
package web;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

final class LyricsNMusicHandler implements HttpHandler {
    private final File data;
    private final String base;

    LyricsNMusicHandler(File data, String base) {
        this.data = data;
        this.base = base;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<LyricsData.Song> songs = LyricsData.songs(data, "lyricsnmusic");
        int page = path.indexOf("/lyrics/");
        if (page >= 0) {
            int id;
            try {
                id = Integer.parseInt(path.substring(page + 8));
            } catch (NumberFormatException e) {
                id = -1;
            }
            if (id < 0 || id >= songs.size()) {
                WebStandIn.send(exchange, 404, "text/html", "<html><body>Not found</body></html>");
                return;
            }
            LyricsData.Song song = songs.get(id);
            WebStandIn.send(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + LyricsData.xml(song.title)
                    + "</title><script>var x = 1;</script></head><body><h1>" + LyricsData.xml(song.artist) + "</h1>"
                    + "<pre itemprop=\"description\">" + LyricsData.xml(song.text()) + "</pre></body></html>");
            return;
        }
        if (!path.endsWith("/songs")) {
            WebStandIn.send(exchange, 404, "text/plain", "no such method");
            return;
        }
        Map<String, String> q = WebStandIn.query(exchange);
        String artist = LyricsData.fold(q.get("artist")), track = LyricsData.fold(q.get("track"));
        JsonArray result = Json.array();
        for (int i = 0; i < songs.size(); i++) {
            LyricsData.Song s = songs.get(i);
            if (!LyricsData.fold(s.artist).contains(artist) || !LyricsData.fold(s.title).contains(track)) continue;
            result.add(Json.object().add("title", s.title).add("artist", Json.object().add("name", s.artist))
                    .add("url", base + "/lyrics/" + i).add("viewable", s.file.length() > 0));
        }
        WebStandIn.send(exchange, 200, "application/json", result.toString());
    }
}
