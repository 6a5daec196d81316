package app.thumbnail;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import s1.n_2;
import s1.o_2;
import s1.r_2;

/**
 * Produces a loader for content URIs that yields bitmaps through the ContentResolver.
 */
public class ThumbnailLoaderFactory implements o_2<Uri, Bitmap> {

    private final ContentResolver resolver;

    public ThumbnailLoaderFactory(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public n_2<Uri, Bitmap> b(r_2 multiFactory) {
        return new ThumbnailModelLoader(resolver);
    }

}
