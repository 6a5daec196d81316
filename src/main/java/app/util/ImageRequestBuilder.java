/*
 * Subclasses Glide's RequestBuilder so that every chained option call returns this builder type
 * instead of the base type. Each override calls the same method on the superclass with the same
 * arguments and casts the result back; nothing else is added. A chain of load, placeholder,
 * transform and the other options therefore keeps the subtype from start to end. The constructor
 * is package-private, so instances come only from code in app.util.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

/**
 * The type parameter is the resource type the request delivers, passed up as transcodeClass. Every
 * override keeps it unchanged, so a chain that starts as ImageRequestBuilder<Drawable> stays one.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private, so callers outside app.util cannot construct it directly. All four
     * arguments go straight to the superclass constructor.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Every override below follows one rule: call the superclass method and cast its return value.
     * The cast relies on the superclass handing back an object whose runtime class is this
     * subclass; anything else would throw ClassCastException at the call site.
     */
    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * Passes requestOptions through unchanged; only the static return type differs from the
     * inherited method.
     */
    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * Overridden so that a copy is typed as this subclass and can keep chaining without a cast at
     * each call site.
     */
    @SuppressWarnings("CheckResult")
    @Override
    @NonNull
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (ImageRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    /**
     * The load overloads differ only in model type. A bare null literal matches several of them
     * and does not compile, so callers must cast it, as in (String) null. An int argument such as
     * 5 picks load(Integer) over load(Object), because boxing to Integer is the more specific
     * match.
     */
    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (ImageRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> load(@Nullable @DrawableRes @RawRes Integer resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (ImageRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> optionalCenterInside() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> optionalFitCenter() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * Width and height go to the superclass unchanged. No check happens in this class, so any
     * range rule belongs to the superclass.
     */
    @SuppressWarnings("CheckResult")
    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> override(int overrideWidth,
                                                         int overrideHeight) {
        return (ImageRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> placeholder(@DrawableRes int placeholderResId) {
        return (ImageRequestBuilder<TranscodeType>) super.placeholder(placeholderResId);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> placeholder(@Nullable Drawable placeholderDrawable) {
        return (ImageRequestBuilder<TranscodeType>) super.placeholder(placeholderDrawable);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (ImageRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * Y ties the option to its value type at compile time, so passing a String value with an
     * Option<Integer> fails to compile.
     */
    @Override
    @NonNull
    @SuppressWarnings("CheckResult")
    public <Y> ImageRequestBuilder<TranscodeType> set(@NonNull Option<Y> option,
                                                     @NonNull Y value) {
        return (ImageRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        return (ImageRequestBuilder<TranscodeType>) super.signature(signature);
    }

    /**
     * The float is forwarded unchanged; any range check is left to the superclass.
     */
    @SuppressWarnings("CheckResult")
    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    /**
     * Only Bitmap transformations fit this signature, whatever TranscodeType the builder has.
     */
    @SuppressWarnings("CheckResult")
    @Override
    @NonNull
    public ImageRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * The wildcard ? super TranscodeType lets options typed for a supertype serve here; for
     * example, transition options for Drawable can be given to an
     * ImageRequestBuilder<BitmapDrawable>.
     */
    @SuppressWarnings("CheckResult")
    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> transition(
            @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> useAnimationPool(boolean isTransformationRequired) {
        return (ImageRequestBuilder<TranscodeType>) super.useAnimationPool(isTransformationRequired);
    }


}
