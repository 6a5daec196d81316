package app.lastfm;

import java.io.IOException;

public abstract class ArtistSource {

    protected String artistName;

    ArtistSource(String name) {
        this.artistName = name;
    }

    public abstract ArtistInfo getArtist();

    /**
     * Returns the src found by two lookups starting at baseUrl plus "/+images"; null when empty or
     * on IOException. Other exceptions propagate.
     */
    String fetchImageUrl(String baseUrl) {
        String url = baseUrl + "/+images";

        try {
            url = n8.a_2.b(url)
                    .get()
                    .D0(".image-list-item-wrapper > a")
                    .B()
                    .d("href");
            url = n8.a_2.b("https://www.last.fm" + url)
                    .get()
                    .D0("img.js-gallery-image")
                    .B()
                    .d("src");

            if (url != null && url.length() > 0) {
                return url;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
