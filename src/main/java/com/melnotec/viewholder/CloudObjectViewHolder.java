/*
 * Shows a CloudObject's title, label name and artwork in a list row. bind chooses between two
 * Glide pipelines based on largeArtwork. The large path loads a present URL with a loader
 * thumbnail, no_image as error and placeholder, and themeManager's noImageRequest options. With no
 * URL it sets no_image directly. The small path always goes through Glide, putting the no_image
 * resource in place of a missing URL and applying gproRequest. Both Glide paths cross-fade over
 * 300 ms and use the context stored at construction.
 */
package com.melnotec.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.melnotec.R;
import com.melnotec.service.CloudObject;

import app.util.MediaRepository;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * A generic ViewHolder for CloudObjects that populates title, user, and icon.
 */
public class CloudObjectViewHolder<T extends CloudObject> extends RecyclerView.ViewHolder {

    private final TextView titleText;
    private final TextView userText;
    private final ImageView iconImage;
    private final Context context;

    public CloudObjectViewHolder(View itemView, Context context) {
        super(itemView);

        Typeface typeface = MediaRepository.getInstance().getCondensedTypeface();

        this.titleText = (TextView) itemView.findViewById(R.id.similarTitle);
        this.userText = (TextView) itemView.findViewById(R.id.similarUser);
        this.iconImage = (ImageView) itemView.findViewById(R.id.imgIcon);
        this.context = context;

        titleText.setTypeface(typeface);
        userText.setTypeface(typeface);
    }

    /**
     * Binds CloudObject data to the view.
     *
     * @param cloudObject The cloud object to display
     * @param largeArtwork Whether to load the artwork with a loading thumbnail
     */
    public void bind(T cloudObject, boolean largeArtwork) {
        titleText.setText(cloudObject.getTitle());
        userText.setText(cloudObject.getLabelName());

        if (largeArtwork) {
            // Artwork with a loading thumbnail
            if (cloudObject.getArtWorkUrl() != null) {
                // Error and placeholder are the same drawable, so a pending load and a failed load
                // look identical.
                RequestBuilder<Drawable> builder = Glide.with(context)
                    .load(cloudObject.getArtWorkUrl())
                    .error(R.drawable.no_image)
                    .placeholder(R.drawable.no_image);

                // The loader drawable runs as a thumbnail request, shown until the full artwork is
                // ready.
                builder.thumbnail(Glide.with(context).load(R.drawable.loader))
                    .apply(MediaRepository.getInstance().themeManager.noImageRequest)
                    .transition(new DrawableTransitionOptions().crossFade(300))
                    .into(iconImage);
            } else {
                // No URL means no request is started; the fallback image is set straight on the
                // view.
                iconImage.setImageResource(R.drawable.no_image);
            }
        } else {
            // Artwork without thumbnail, falling back to the placeholder image
            Object artUrl = cloudObject.getArtWorkUrl();

            // Boxing the resource id gives both branches of the conditional type Object, and Glide
            // treats an Integer model as a drawable resource id.
            Glide.with(context)
                .load(artUrl == null ? Integer.valueOf(R.drawable.no_image) : artUrl)
                .placeholder(R.drawable.no_image)
                .apply(MediaRepository.getInstance().themeManager.gproRequest)
                .transition(new DrawableTransitionOptions().crossFade(300))
                .into(iconImage);
        }
    }
}
