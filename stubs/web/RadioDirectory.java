// Stand-in for the radio directory the radio tab browses (mode 1: genre, sub-genre/tag, station list, search and station
// profile pages in the HTML the app/radio2 loaders select, the OnAir/Update now-playing JSON, paging by a POSTed
// scrollOffset) and for its stations' streams (WAV over http with an icy-name header), built from data/radio/:
// stations.txt (one station a line: id, name, genre, tags separated by commas, description; tab-separated) and
// <id>.wav (the stream, sent at its byte rate; its INFO title and artist are the now-playing song), optional <id>.png (the station's art).
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RadioDirectory implements HttpHandler {
    /** Stations on the first page of a list, and in each batch a POST with scrollOffset asks for. */
    public static int pageSize = 3;

    private final File dir;

    public RadioDirectory(File data) {
        this.dir = new File(data, "radio");
    }

    private static final class Station {
        String id, name, genre, description;
        List<String> tags = new ArrayList<>();
    }

    private List<Station> stations() throws IOException {
        List<Station> list = new ArrayList<>();
        File file = new File(dir, "stations.txt");
        if (!file.isFile()) return list;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (line.isBlank() || line.startsWith("#") || f.length < 3) continue;
            Station s = new Station();
            s.id = f[0].trim();
            s.name = f[1].trim();
            s.genre = f[2].trim();
            if (f.length > 3) for (String t : f[3].split(",")) if (!t.isBlank()) s.tags.add(t.trim());
            s.description = f.length > 4 ? f[4].trim() : "";
            list.add(s);
        }
        return list;
    }

    static String slug(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/radio".length());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/radio";
            boolean post = "POST".equalsIgnoreCase(exchange.getRequestMethod());
            String body = post ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
            List<Station> all = stations();
            if (path.equals("/en/OnAir/Update")) {
                WebStandIn.send(exchange, 200, "application/json; charset=utf-8", nowPlaying(all));
                return;
            }
            if (path.startsWith("/stream/")) {
                stream(exchange, all, path.substring("/stream/".length()));
                return;
            }
            if (path.startsWith("/img/")) {
                File art = new File(dir, new File(path.substring("/img/".length())).getName() + ".png");
                if (art.isFile()) WebStandIn.send(exchange, 200, "image/png", Files.readAllBytes(art.toPath()));
                else WebStandIn.send(exchange, 404, "text/plain", "no art");
                return;
            }
            if (path.startsWith("/en/radio/")) {
                String id = path.substring("/en/radio/".length());
                for (Station s : all) {
                    if (s.id.equals(id)) {
                        WebStandIn.send(exchange, 200, "text/html; charset=utf-8", profile(s, base));
                        return;
                    }
                }
                WebStandIn.send(exchange, 404, "text/html", "<html><body>no such station</body></html>");
                return;
            }
            // Station lists: the root, a genre, a genre's tag, a search.
            List<Station> shown = new ArrayList<>();
            StringBuilder head = new StringBuilder();
            String[] parts = path.replaceAll("^/en/style/?", "").split("/");
            if (path.equals("/en/search/index")) {
                String q = WebStandIn.query(exchange).getOrDefault("query", "").toLowerCase(Locale.ROOT);
                for (Station s : all) if (!q.isEmpty() && s.name.toLowerCase(Locale.ROOT).contains(q)) shown.add(s);
                head.append("<h2>").append(shown.size()).append(" results</h2>");
            } else if (path.equals("/en/style") || path.equals("/en/style/")) {
                shown.addAll(all);
                Map<String, String> genres = new LinkedHashMap<>();
                for (Station s : all) genres.putIfAbsent(slug(s.genre), s.genre);
                head.append("<h2>").append(all.size()).append(" radios</h2><ul id=\"browseMainGenre\">");
                for (Map.Entry<String, String> g : genres.entrySet())
                    head.append("<li><a href=\"/en/style/").append(g.getKey()).append("\">").append(esc(g.getValue())).append("</a></li>");
                head.append("</ul>");
            } else if (path.startsWith("/en/style/") && parts.length == 1) {
                Map<String, String> tags = new LinkedHashMap<>();
                for (Station s : all) {
                    if (!slug(s.genre).equals(parts[0])) continue;
                    shown.add(s);
                    for (String t : s.tags) tags.putIfAbsent(slug(t), t);
                }
                head.append("<h2>").append(shown.size()).append(" radios</h2><ul id=\"browseSubGenre\">");
                for (Map.Entry<String, String> t : tags.entrySet())
                    head.append("<li><a href=\"/en/style/").append(parts[0]).append('/').append(t.getKey()).append("\">")
                            .append(esc(t.getValue())).append("</a></li>");
                head.append("</ul>");
            } else if (path.startsWith("/en/style/") && parts.length == 2) {
                for (Station s : all) {
                    if (!slug(s.genre).equals(parts[0])) continue;
                    for (String t : s.tags) if (slug(t).equals(parts[1])) { shown.add(s); break; }
                }
                head.append("<h2>").append(shown.size()).append(" radios</h2>");
            } else {
                WebStandIn.send(exchange, 404, "text/html", "<html><body>not found</body></html>");
                return;
            }
            // A GET is the first page; a POST with scrollOffset=N asks for the batch after the N batches already added.
            int from = 0;
            if (post) {
                String offset = "";
                for (String pair : body.split("&")) if (pair.startsWith("scrollOffset=")) offset = pair.substring(13);
                from = (Integer.parseInt(offset.isEmpty() ? "0" : offset) + 1) * pageSize;
            }
            StringBuilder html = new StringBuilder("<html><body>");
            if (!post) html.append(head);
            for (int i = from; i < Math.min(shown.size(), from + pageSize); i++) html.append(entry(shown.get(i), base));
            WebStandIn.send(exchange, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
        } catch (Exception e) {
            WebStandIn.send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private String entry(Station s, String base) {
        String art = new File(dir, s.id + ".png").isFile() ? "<img src=\"" + base + "/img/" + s.id + "\">" : "";
        return "<div class=\"browseRadioWrap\"><a href=\"/en/radio/" + s.id + "\">" + art + "</a><p class=\"radioName\">" + esc(s.name)
                + "</p><span class=\"radioPlayBtn\" data-play-stream='{\"radioUID\":\"" + esc(s.id) + "\"}'></span></div>";
    }

    private String profile(Station s, String base) {
        StringBuilder tags = new StringBuilder();
        for (String t : s.tags)
            tags.append("<a href=\"/en/style/").append(slug(s.genre)).append('/').append(slug(t)).append("\">").append(esc(t)).append("</a>");
        String art = new File(dir, s.id + ".png").isFile() ? "<img src=\"" + base + "/img/" + s.id + "\">" : "";
        return "<html><body><div id=\"radioProfileInfo\"><div class=\"radioCover\"><a href=\"/en/radio/" + s.id + "\">" + art
                + "</a></div><h1 class=\"radioName\">" + esc(s.name) + "</h1><div class=\"radioDesc\">" + esc(s.description)
                + "</div><div class=\"radioDetails\"><p class=\"radioGenre\">" + tags + "</p></div><p class=\"radioStream\"><a href=\""
                + base + "/stream/" + s.id + "\">listen</a></p></div></body></html>";
    }

    /** [{RadioUID, Title, Artist}] from each station's stream file's INFO tags. */
    private String nowPlaying(List<Station> all) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (Station s : all) {
            File wav = new File(dir, s.id + ".wav");
            if (!wav.isFile()) continue;
            Map<String, String> info = info(Files.readAllBytes(wav.toPath()));
            if (json.length() > 1) json.append(',');
            json.append("{\"RadioUID\":\"").append(jsonEsc(s.id)).append("\",\"Title\":\"").append(jsonEsc(info.getOrDefault("INAM", "")))
                    .append("\",\"Artist\":\"").append(jsonEsc(info.getOrDefault("IART", ""))).append("\"}");
        }
        return json.append(']').toString();
    }

    private static String jsonEsc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** The fields of a WAV's RIFF LIST/INFO chunk. */
    static Map<String, String> info(byte[] b) {
        Map<String, String> info = new LinkedHashMap<>();
        for (int p = 12; p + 8 <= b.length; ) {
            String id = new String(b, p, 4, StandardCharsets.US_ASCII);
            int len = le32(b, p + 4);
            if (id.equals("LIST") && p + 12 <= b.length && new String(b, p + 8, 4, StandardCharsets.US_ASCII).equals("INFO")) {
                for (int q = p + 12; q + 8 <= Math.min(b.length, p + 8 + len); ) {
                    int fl = le32(b, q + 4);
                    String v = new String(b, q + 8, Math.min(fl, b.length - q - 8), StandardCharsets.UTF_8);
                    info.put(new String(b, q, 4, StandardCharsets.US_ASCII), v.replace("\0", "").trim());
                    q += 8 + fl + (fl & 1);
                }
            }
            p += 8 + len + (len & 1);
        }
        return info;
    }

    private static int le32(byte[] b, int p) {
        return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8 | (b[p + 2] & 0xff) << 16 | (b[p + 3] & 0xff) << 24;
    }

    /** The station's WAV with its name in icy-name; a station without a stream file answers 404. */
    private void stream(HttpExchange exchange, List<Station> all, String id) throws IOException {
        File wav = new File(dir, new File(id).getName() + ".wav");
        Station station = null;
        for (Station s : all) if (s.id.equals(id)) station = s;
        if (station == null || !wav.isFile()) {
            WebStandIn.send(exchange, 404, "text/plain", "stream gone");
            return;
        }
        exchange.getResponseHeaders().set("icy-name", station.name);
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, wav.length());
        // Sent at the audio's own byte rate, as a live station sends it.
        byte[] b = Files.readAllBytes(wav.toPath());
        int byteRate = Math.max(1, le32(b, 28));
        long started = System.nanoTime();
        try (OutputStream out = exchange.getResponseBody()) {
            for (int p = 0; p < b.length; p += 4096) {
                long due = started + (long) p * 1_000_000_000L / byteRate;
                long wait = (due - System.nanoTime()) / 1_000_000L;
                if (wait > 0) Thread.sleep(wait);
                out.write(b, p, Math.min(4096, b.length - p));
                out.flush();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
