package app.thumbnail;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import f2.c_2;

import options.d_2;

import s1.n_2;

public class ThumbnailModelLoader implements n_2<Uri, Bitmap> {

    private final ContentResolver resolver;

    ThumbnailModelLoader(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public n_2.a_2<Bitmap> a(Uri uri, int width, int height, d_2 options) {
        ThumbnailFetcher fetcher = new ThumbnailFetcher(resolver, uri, width, height);
        // The fetch is keyed by the URI alone, not the size.
        return new n_2.a_2<>(new c_2(uri), fetcher);
    }

    // Accepts content URIs of the media provider that point into albums.
    @Override
    public boolean b(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            String authority = uri.getAuthority();
            // Throws NullPointerException when a content URI has no authority.
            authority.getClass();
            return "media".contains(authority) && uri.getPathSegments().contains("albums");
        }
        return false;
    }
}
