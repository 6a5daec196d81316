/*
 * Glide data fetcher that asks ContentResolver.loadThumbnail for a Bitmap of the content URI at
 * the requested width and height.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import java.io.IOException;

import com.bumptech.glide.load.data.LocalUriFetcher;

class ThumbnailFetcher extends LocalUriFetcher<Bitmap> {

    private final Integer width;
    private final Integer height;

    ThumbnailFetcher(ContentResolver resolver, Uri uri, Integer width, Integer height) {
        super(resolver, uri);
        this.width = width;
        this.height = height;
    }

    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @Override
    protected Bitmap loadResource(Uri uri, ContentResolver resolver) {
        try {
            return resolver.loadThumbnail(uri, new Size(width, height), null);
        } catch (IOException e) {
            // On an I/O failure the stack trace is printed and null is returned instead of
            // throwing.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void close(Bitmap data) {
    }
}
