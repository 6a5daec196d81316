// Stand-in for lyrics.ovh (api.lyrics.ovh/v1/<artist>/<title>): answers {"lyrics": "..."} from
// lyrics/lyricsovh/ of the data folder, or 404 {"error": "No lyrics found"}.
package web;

import com.eclipsesource.json.Json;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;

final class LyricsOvhHandler implements HttpHandler {
    private final File data;

    LyricsOvhHandler(File data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The decoded path: <context>/v1/<artist>/<title>
        String path = exchange.getRequestURI().getPath();
        int v1 = path.indexOf("/v1/");
        String[] parts = v1 < 0 ? new String[0] : path.substring(v1 + 4).split("/", 2);
        if (parts.length != 2) {
            WebStandIn.send(exchange, 400, "application/json", "{\"error\":\"Bad request\"}");
            return;
        }
        LyricsData.Song song = LyricsData.find(LyricsData.songs(data, "lyricsovh"), parts[0], parts[1]);
        if (song == null) {
            WebStandIn.send(exchange, 404, "application/json", "{\"error\":\"No lyrics found\"}");
        } else {
            WebStandIn.send(exchange, 200, "application/json",
                    Json.object().add("lyrics", song.text()).toString());
        }
    }
}
