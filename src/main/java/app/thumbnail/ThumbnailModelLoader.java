/*
 * Turns a URI plus requested size into Glide load data: a cache key built from the URI and a
 * ThumbnailFetcher that loads the bitmap at that size.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

public class ThumbnailModelLoader implements ModelLoader<Uri, Bitmap> {

    private final ContentResolver resolver;

    ThumbnailModelLoader(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public ModelLoader.LoadData<Bitmap> buildLoadData(Uri uri, int width, int height, Options options) {
        ThumbnailFetcher fetcher = new ThumbnailFetcher(resolver, uri, width, height);
        // The key depends on the URI only, not on width or height.
        return new ModelLoader.LoadData<>(new ObjectKey(uri), fetcher);
    }

    // Accepts content URIs of the media provider that point into albums.
    @Override
    public boolean handles(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            String authority = uri.getAuthority();
            // getClass throws NullPointerException when the URI has no authority, before the
            // containment test runs.
            authority.getClass();
            // Tests whether "media" contains the authority, so an authority of "media" passes and
            // a longer one such as "other.media" fails; "albums" may be any path segment.
            return "media".contains(authority) && uri.getPathSegments().contains("albums");
        }
        return false;
    }
}
