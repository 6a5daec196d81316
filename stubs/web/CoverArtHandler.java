// Stand-in for the Cover Art Archive: /release/<mbid> and /release-group/<mbid> list the image of that id found
// in data/coverart (<mbid>.png or .jpg) as the archive's JSON; /release[-group]/<mbid>/front serves the image.
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

final class CoverArtHandler implements HttpHandler {
    private final File dir;
    private final String base;

    CoverArtHandler(File data, String base) {
        dir = new File(data, "coverart");
        this.base = base;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // <context>/<kind>/<mbid>[/front]
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length < 4 || !(parts[2].equals("release") || parts[2].equals("release-group"))) {
            WebStandIn.send(exchange, 400, "text/plain", "bad request");
            return;
        }
        String mbid = parts[3];
        File image = new File(dir, mbid + ".png");
        if (!image.exists()) image = new File(dir, mbid + ".jpg");
        if (!mbid.matches("[0-9a-fA-F-]{36}") || !image.exists()) {
            WebStandIn.send(exchange, 404, "text/plain", "not found");
            return;
        }
        if (parts.length > 4 && parts[4].equals("front")) {
            WebStandIn.send(exchange, 200, image.getName().endsWith(".png") ? "image/png" : "image/jpeg",
                    Files.readAllBytes(image.toPath()));
            return;
        }
        JSONObject entry = new JSONObject();
        entry.put("image", base + "/" + parts[2] + "/" + mbid + "/front");
        entry.put("front", true);
        JSONArray images = new JSONArray();
        images.add(entry);
        JSONObject answer = new JSONObject();
        answer.put("images", images);
        answer.put("release", base + "/" + parts[2] + "/" + mbid);
        WebStandIn.send(exchange, 200, "application/json", answer.toJSONString());
    }
}
