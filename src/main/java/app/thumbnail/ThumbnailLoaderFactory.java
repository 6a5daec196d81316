/*
 * Glide factory that creates a new ThumbnailModelLoader on each build call, handing it the
 * resolver given here; teardown holds nothing to release.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class ThumbnailLoaderFactory implements ModelLoaderFactory<Uri, Bitmap> {

    private final ContentResolver resolver;

    public ThumbnailLoaderFactory(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public ModelLoader<Uri, Bitmap> build(MultiModelLoaderFactory multiFactory) {
        return new ThumbnailModelLoader(resolver);
    }

    @Override
    public void teardown() {
    }

}
