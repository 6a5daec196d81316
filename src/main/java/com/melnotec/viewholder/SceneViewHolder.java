package com.melnotec.viewholder;

import android.graphics.drawable.Drawable;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.melnotec.R;

import app.items.ViewConfig;
import app.model.SceneEntry;

import app.util.MediaRepository;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;

/**
 * ViewHolder for scene items in the scene list.
 *
 * Features:
 * - Title and description text
 * - Thumbnail image display
 * - Grayscale effect for unavailable scenes
 * - Drag handle indicator
 */
public class SceneViewHolder extends RecyclerView.ViewHolder {

    // Colors
    private final int tintColor;

    // Matrix for grayscale effect
    private final ColorMatrix matMr;

    // UI components
    private final ImageView iconImage;
    private final TextView titleText;
    private final TextView descriptionText;
    private final Context context;

    /**
     * Creates ViewHolder with the given item view and context.
     *
     * @param itemView The item view
     * @param context The context
     */
    public SceneViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        Typeface typeface = MediaRepository.getInstance().getCondensedTypeface();

        // Initialize views
        this.titleText = (TextView) itemView.findViewById(R.id.sceneTitle);
        this.titleText.setTypeface(typeface);

        this.descriptionText = (TextView) itemView.findViewById(R.id.sceneDescription);
        this.descriptionText.setTypeface(typeface);

        this.iconImage = (ImageView) itemView.findViewById(R.id.imgIcon);

        // Set drag handle icon
        ImageView dragIcon = (ImageView) itemView.findViewById(R.id.dragIcon);
        dragIcon.setImageBitmap(MediaRepository.getInstance().themeManager.dragBitmap);

        // Initialize grayscale matrix
        this.matMr = new ColorMatrix();
        // Saturation 0 makes this a grayscale matrix. It is built once per holder and reused on
        // every bind.
        matMr.setSaturation(0);

        // Set tint color based on theme
        if (MediaRepository.getInstance().themeManager.themeIndex == 0) {
            // Alpha 125 of 255 is about half-transparent. Theme mode 0 uses black and any other
            // mode uses white; it colors the description of grayscale rows.
            this.tintColor = Color.argb(125, 0, 0, 0);
        } else {
            this.tintColor = Color.argb(125, 255, 255, 255);
        }
    }

    /**
     * Creates the transition for Glide image loading; none for cached images.
     */
    private static Transition<Drawable> createDiskCacheListener(DataSource dataSource, boolean isFirstResource) {
        if (dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE) {
            // Fresh loads get a transition built with 300. Cache hits return null and show at
            // once.
            return new DrawableCrossFadeFactory.Builder(300)
                .build()
                .build(dataSource, isFirstResource);
        }
        return null;
    }

    /**
     * Binds scene data to the view.
     *
     * @param item The scene entry containing ViewConfig
     */
    public void bind(SceneEntry item) {
        // model.url is shown as the description, and model.summary is read below as the
        // thumbnail's file path.
        ViewConfig model = item.getItem();

        titleText.setText(model.title);
        descriptionText.setText(model.url);

        // Determine if image should appear active/inactive
        boolean shouldGrayscale = !model.checked || (model.loading && MediaRepository.glesVersion < 3);

        // Configure image loading options
        RequestOptions options = new RequestOptions()
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(new CircleCrop());

        // Apply grayscale effect for inactive scenes
        if (shouldGrayscale) {
            // Both branches set the text color and the image filter, so a reused holder never
            // keeps the previous row's look.
            descriptionText.setTextColor(tintColor);
            iconImage.setColorFilter(new ColorMatrixColorFilter(matMr));
        } else {
            descriptionText.setTextColor(MediaRepository.getInstance().getSelectedTextColor());
            iconImage.setColorFilter(null);
        }

        // Load thumbnail image
        Glide.with(context)
            .load(new File(model.summary))
            .apply(options)
            .transition(DrawableTransitionOptions.with((dataSource, isFirstResource) ->
                createDiskCacheListener(dataSource, isFirstResource)))
            .into(iconImage);
    }
}
