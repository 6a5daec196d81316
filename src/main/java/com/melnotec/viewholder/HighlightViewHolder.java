/*
 * Binds a highlight row from a SelectionState: the artist name as title, the subtitle below it,
 * and an image loaded by Glide into the icon. The highlight label starts hidden and gets a
 * half-transparent colour chosen by theme. Each bind switches its colour to the repository's
 * selected text colour when the state is selected. Glide applies the theme's cover request options
 * and cross-fades only images that did not come from the resource disk cache or the memory cache.
 */
package com.melnotec.viewholder;

import android.graphics.drawable.Drawable;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.melnotec.R;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import app.model.HighlightEntry;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.items.SelectionState;
import app.util.MediaRepository;

public class HighlightViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final TextView artistView;
    private final ImageView iconView;
    private final int highlightColor;
    public TextView highlightView;

    private final Context context;

    public HighlightViewHolder(View itemView, Context context) {
        super(itemView);

        // Theme index 0 gets black at alpha 125 of 255, which is about half opaque; any other
        // theme gets white at the same alpha.
        highlightColor = (MediaRepository.getInstance().themeManager.themeIndex == 0)
                ? Color.argb(125, 0, 0, 0)
                : Color.argb(125, 255, 255, 255);

        Typeface condensed = MediaRepository.getInstance().getCondensedTypeface();

        titleView = itemView.findViewById(R.id.songTitle);
        artistView = itemView.findViewById(R.id.Artist);
        iconView = itemView.findViewById(R.id.imgIcon);

        highlightView = itemView.findViewById(R.id.highlight);
        // The label is hidden here, and bind only changes its colour, never its visibility.
        highlightView.setVisibility(View.GONE);
        highlightView.setTextColor(highlightColor);
        highlightView.setText(context.getString(R.string.highlight));

        this.context = context;

        titleView.setTypeface(condensed);
        artistView.setTypeface(condensed);
        highlightView.setTypeface(condensed);
    }

    /**
     * Returning null for resource-disk-cache or memory-cache loads makes Glide set the image
     * without animation. Any other source, including the data disk cache, fades in over 500 ms.
     */
    private static Transition<Drawable> resolveTransition(DataSource dataSource, boolean isFirstResource) {
        if (dataSource == DataSource.RESOURCE_DISK_CACHE || dataSource == DataSource.MEMORY_CACHE) {
            return null;
        }

        return new DrawableCrossFadeFactory.Builder(500)
                .build()
                .build(dataSource, isFirstResource);
    }

    public void bind(HighlightEntry slot) {
        SelectionState state = slot.getItem();

        titleView.setText(state.artistName);
        artistView.setText(state.subtitle);

        // Unselected rows fall back to the theme-based colour, so a recycled holder does not keep
        // the selected colour.
        int textColor = state.selected
                ? MediaRepository.getInstance().getSelectedTextColor()
                : highlightColor;

        highlightView.setTextColor(textColor);

        // The request is tied to the Context stored at construction. Starting a new load into
        // iconView makes Glide drop any earlier request on that view.
        Glide.with(context)
                .load(state.detail)
                .apply(MediaRepository.getInstance().themeManager.coverRequest)
                .transition(DrawableTransitionOptions.with(HighlightViewHolder::resolveTransition))
                .into(iconView);

    }
}
