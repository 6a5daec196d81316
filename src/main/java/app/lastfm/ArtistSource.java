/*
 * Base for artist lookups, holding the lookup key in artistName and scraping an image URL from the
 * Last.fm web site.
 */
package app.lastfm;

import java.io.IOException;

public abstract class ArtistSource {

    protected String artistName;
    /** The Last.fm web site's address (a setting; the start and tests point it elsewhere). */
    public static String webRoot = "https://www.last.fm";

    ArtistSource(String name) {
        this.artistName = name;
    }

    public abstract ArtistInfo getArtist();

    /**
     * Makes two requests: the artist's /+images page for the first gallery link, then that page
     * under webRoot for the first gallery image's src; an IOException or empty src yields null.
     */
    String fetchImageUrl(String baseUrl) {
        String url = baseUrl + "/+images";

        try {
            url = org.jsoup.Jsoup.connect(url)
                    .get()
                    .select(".image-list-item-wrapper > a")
                    .first()
                    .attr("href");
            url = org.jsoup.Jsoup.connect(webRoot + url)
                    .get()
                    .select("img.js-gallery-image")
                    .first()
                    .attr("src");

            if (url != null && url.length() > 0) {
                return url;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
