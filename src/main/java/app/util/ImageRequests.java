/*
 * Glide RequestManager that makes every request start from AppRequestOptions and hands out
 * ImageRequestBuilder instances instead of plain builders. Glide's base asBitmap, asDrawable and
 * load methods create their builders through as(), which this class overrides, so the other
 * overrides here only narrow the return type with a cast.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImageRequests extends RequestManager {
	public ImageRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	protected void setRequestOptions(@NonNull RequestOptions options) {
		// Options that are already AppRequestOptions are kept as given; any others are applied
		// onto a fresh AppRequestOptions, so the stored default always has that type.
		if (options instanceof AppRequestOptions) {
			super.setRequestOptions(options);
		} else {
			super.setRequestOptions(new AppRequestOptions().apply(options));
		}
	}

	@NonNull
	@Override
	public <ResourceType> ImageRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
		// The one place where builders are created; every cast below depends on it returning an
		// ImageRequestBuilder.
		return new ImageRequestBuilder<>(glide, this, resourceClass, context);
	}

	@NonNull
	@Override
	public ImageRequestBuilder<Bitmap> asBitmap() {
		return (ImageRequestBuilder<Bitmap>) super.asBitmap();
	}

	@NonNull
	@Override
	public ImageRequestBuilder<Drawable> asDrawable() {
		return (ImageRequestBuilder<Drawable>) super.asDrawable();
	}

	/**
	 * Each load overload goes through asDrawable in the base class, so the cast holds for every
	 * model type, including a null model.
	 */
	@NonNull
	@Override
	public ImageRequestBuilder<Drawable> load(@Nullable final Drawable drawable) {
		return (ImageRequestBuilder<Drawable>) super.load(drawable);
	}

	@NonNull
	@Override
	public ImageRequestBuilder<Drawable> load(@Nullable final Uri uri) {
		return (ImageRequestBuilder<Drawable>) super.load(uri);
	}

	@NonNull
	@Override
	public ImageRequestBuilder<Drawable> load(@Nullable final File file) {
		return (ImageRequestBuilder<Drawable>) super.load(file);
	}

	@NonNull
	@Override
	public ImageRequestBuilder<Drawable> load(@Nullable final Integer resourceId) {
		return (ImageRequestBuilder<Drawable>) super.load(resourceId);
	}

	@NonNull
	@Override
	public ImageRequestBuilder<Drawable> load(@Nullable final Object model) {
		return (ImageRequestBuilder<Drawable>) super.load(model);
	}

	@NonNull
	@Override
	public ImageRequestBuilder<Drawable> load(@Nullable final String model) {
		return (ImageRequestBuilder<Drawable>) super.load(model);
	}

}
