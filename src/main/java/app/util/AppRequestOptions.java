package app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import options.Digestible;
import options.Option;
import options.Transformation;

/**
 * Each override only narrows the return type, so chained calls stay typed as AppRequestOptions. No
 * option behaviour is changed here.
 */
public final class AppRequestOptions extends RequestOptions {
    @Override
    public AppRequestOptions j(int argb) {
        // Every cast in this class assumes the parent method returns an instance of this class.
        // Any other return type fails with ClassCastException at the call.
        return (AppRequestOptions) super.j(argb);
    }

    @Override
    public AppRequestOptions l() {
        return (AppRequestOptions) super.l();
    }

    @Override
    public AppRequestOptions T() {
        return (AppRequestOptions) super.T();
    }

    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    public AppRequestOptions V() {
        return (AppRequestOptions) super.V();
    }

    @Override
    public AppRequestOptions W() {
        return (AppRequestOptions) super.W();
    }

    /**
     * Width and height pass through unchanged, and any checks on them belong to the parent.
     */
    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions a0(int resourceId) {
        return (AppRequestOptions) super.a0(resourceId);
    }

    @Override
    public AppRequestOptions b0(Drawable placeholderDrawable) {
        return (AppRequestOptions) super.b0(placeholderDrawable);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    /**
     * The shared type parameter Y ties the value's type to the option's type at compile time.
     */
    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions i0(Digestible key) {
        return (AppRequestOptions) super.i0(key);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions k0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.k0(skipMemoryCache);
    }

    @Override
    public AppRequestOptions l0(int timeout) {
        return (AppRequestOptions) super.l0(timeout);
    }

    @Override
    public AppRequestOptions o0(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.o0(transformation);
    }

    @Override
    public AppRequestOptions q0(boolean isCacheable) {
        return (AppRequestOptions) super.q0(isCacheable);
    }

    /**
     * Settings from other are applied onto this instance. The result keeps this subtype so
     * chaining can continue.
     */
    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> other) {
        return (AppRequestOptions) super.apply(other);
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    /**
     * super.clone preserves the runtime class, so the copy is still an AppRequestOptions and the
     * cast holds.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions decode(Class<?> clazz) {
        return (AppRequestOptions) super.decode(clazz);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }
}
