// Stand-in for the Last.fm web site's artist picture pages (www.last.fm/music/<Artist>/+images and
// /music/<Artist>/+images/<picture>) and the pictures themselves, from lastfm/<Artist>/images/ of the data folder.
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

final class LastFmWebHandler implements HttpHandler {
    private final File data;
    private final String webBase;

    LastFmWebHandler(File data, String webBase) {
        this.data = data;
        this.webBase = webBase;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String context = exchange.getHttpContext().getPath();
        String[] parts = path.substring(Math.min(path.length(), context.length() + 1)).split("/");
        File artist = parts.length >= 2 ? find(parts[1]) : null;
        if (artist == null || !(parts[0].equals("music") || parts[0].equals("img"))) {
            WebStandIn.send(exchange, 404, "text/html", "<html><body>Page not found</body></html>");
            return;
        }
        List<File> images = LastFmHandler.images(artist);
        String name = LastFmHandler.path(artist.getName());
        if (parts[0].equals("img") && parts.length == 3) {
            File image = new File(new File(artist, "images"), parts[2]);
            if (!images.contains(image)) {
                WebStandIn.send(exchange, 404, "text/plain", "");
            } else {
                WebStandIn.send(exchange, 200, image.getName().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(image.toPath()));
            }
        } else if (parts[0].equals("music") && parts.length == 3 && parts[2].equals("+images")) {
            StringBuilder html = new StringBuilder("<html><body><h1>" + LyricsData.xml(artist.getName()) + "</h1><ul class=\"image-list\">");
            for (File image : images) {
                html.append("<li class=\"image-list-item-wrapper\"><a href=\"/music/").append(name).append("/+images/")
                        .append(LastFmHandler.path(image.getName())).append("\"><img src=\"").append(webBase).append("/img/")
                        .append(name).append("/").append(LastFmHandler.path(image.getName())).append("\"></a></li>");
            }
            WebStandIn.send(exchange, 200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString());
        } else if (parts[0].equals("music") && parts.length == 4 && parts[2].equals("+images")
                && images.contains(new File(new File(artist, "images"), parts[3]))) {
            WebStandIn.send(exchange, 200, "text/html; charset=utf-8", "<html><body><div class=\"gallery\"><img class=\"js-gallery-image\" src=\""
                    + webBase + "/img/" + name + "/" + LastFmHandler.path(parts[3]) + "\"></div></body></html>");
        } else {
            WebStandIn.send(exchange, 404, "text/html", "<html><body>Page not found</body></html>");
        }
    }

    private File find(String name) {
        for (File a : LastFmHandler.artists(data)) {
            if (a.getName().equalsIgnoreCase(name)) return a;
        }
        return null;
    }
}
