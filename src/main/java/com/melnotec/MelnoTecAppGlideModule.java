/*
 * Configures Glide through the @GlideModule annotation by registering an extra Uri-to-Bitmap
 * loader and setting Glide's log level.
 */
package com.melnotec;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import app.thumbnail.ThumbnailLoaderFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

@GlideModule
public final class MelnoTecAppGlideModule extends AppGlideModule {

    /**
     * prepend makes Glide try this factory before its built-in Uri loaders.
     */
    @Override
    public void registerComponents(Context context, final Glide glide,
            Registry registry) {

        // Loads bitmaps for content Uris through the content resolver
        registry.prepend(Uri.class, Bitmap.class, new ThumbnailLoaderFactory(
                context.getContentResolver()));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Sets the level below which Glide's log messages are dropped.
        builder.setLogLevel(6);
    }

}
