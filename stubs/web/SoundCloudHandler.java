// Stand-in for the SoundCloud track search (GET /tracks?q=|tags=&limit&offset): filters the tracks of
// data/soundcloud/tracks.json (SoundCloud's track objects) by the words of q in title or user name, or by tag_list
// for tags, and answers the page asked for; GET /tracks/<id>/stream serves data/soundcloud/<id>.wav.
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

final class SoundCloudHandler implements HttpHandler {
    private final File tracks;

    SoundCloudHandler(File data) {
        tracks = new File(data, "soundcloud/tracks.json");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        File wav = new File(tracks.getParentFile(), (parts.length > 3 ? parts[3] : "") + ".wav");
        if (parts.length == 5 && parts[2].equals("tracks") && parts[4].equals("stream") && wav.isFile()) {
            WebStandIn.send(exchange, 200, "audio/wav", Files.readAllBytes(wav.toPath()));
            return;
        }
        if (!exchange.getRequestURI().getPath().endsWith("/tracks")) {
            WebStandIn.send(exchange, 404, "application/json", "{\"errors\":[{\"error_message\":\"404 - Not Found\"}]}");
            return;
        }
        Map<String, String> query = WebStandIn.query(exchange);
        boolean byTag = query.containsKey("tags");
        String[] words = (byTag ? query.get("tags") : query.getOrDefault("q", "")).toLowerCase(Locale.ROOT).split("\\s+");
        int limit = parse(query.get("limit"), 50), offset = parse(query.get("offset"), 0);
        JSONArray all;
        try {
            all = tracks.exists() ? (JSONArray) new JSONParser().parse(Files.readString(tracks.toPath())) : new JSONArray();
        } catch (Exception e) {
            throw new IOException(tracks + ": " + e.getMessage());
        }
        JSONArray page = new JSONArray();
        int matched = 0;
        for (Object o : all) {
            JSONObject track = (JSONObject) o;
            JSONObject user = (JSONObject) track.get("user");
            String text = byTag ? String.valueOf(track.get("tag_list"))
                    : track.get("title") + " " + (user == null ? "" : user.get("username"));
            text = text.toLowerCase(Locale.ROOT);
            boolean allWords = true;
            for (String w : words) allWords &= text.contains(w);
            if (!allWords) continue;
            if (matched++ >= offset && page.size() < limit) page.add(track);
        }
        WebStandIn.send(exchange, 200, "application/json", page.toJSONString());
    }

    private static int parse(String s, int otherwise) {
        try {
            return s == null || s.isEmpty() ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
