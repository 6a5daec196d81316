// Stand-in for ChartLyrics' SearchLyricDirect (api.chartlyrics.com/apiv1.asmx): answers the XML document
// whose Lyric element the app reads, from lyrics/chartlyrics/ of the data folder; "Not found" when no song matches.
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.util.Map;

final class ChartLyricsHandler implements HttpHandler {
    private final File data;

    ChartLyricsHandler(File data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/apiv1.asmx/SearchLyricDirect")) {
            WebStandIn.send(exchange, 404, "text/plain", "no such method");
            return;
        }
        Map<String, String> q = WebStandIn.query(exchange);
        if (!q.containsKey("artist") || !q.containsKey("song")) {
            WebStandIn.send(exchange, 500, "text/plain", "Missing parameter: artist or song");
            return;
        }
        LyricsData.Song song = LyricsData.find(LyricsData.songs(data, "chartlyrics"), q.get("artist"), q.get("song"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<GetLyricResult xmlns=\"http://api.chartlyrics.com/\">");
        if (song == null) {
            xml.append("<LyricId>0</LyricId><Lyric>Not found</Lyric>");
        } else {
            xml.append("<LyricSong>").append(LyricsData.xml(song.title)).append("</LyricSong>")
                    .append("<LyricArtist>").append(LyricsData.xml(song.artist)).append("</LyricArtist>")
                    .append("<Lyric>").append(LyricsData.xml(song.text())).append("</Lyric>");
        }
        xml.append("</GetLyricResult>");
        WebStandIn.send(exchange, 200, "text/xml; charset=utf-8", xml.toString());
    }
}
