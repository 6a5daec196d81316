/*
 * Binds a MediaTrack, passed in as Object and cast, into a song row. It sets the highlighted title
 * and artist, the artwork loaded through Glide with themeManager's coverRequest, and the state of
 * the expand button. The playing-indicator bitmap is set once at construction, and every bind
 * hides it; nothing in this class shows it again. setExpanded can be called on its own to change
 * the button state without rebinding the row.
 */
package com.melnotec.viewholder;

import android.graphics.drawable.Drawable;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.melnotec.R;
import com.melnotec.UI.IconImageView;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import model.MediaTrack;

import app.util.MediaRepository;
import app.util.UiUtils;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * ViewHolder for songs with expand/collapse functionality.
 * Displays song title, artist, album art, and an expand button.
 */
public class SongViewHolder2 extends RecyclerView.ViewHolder {

    private final Context context;
    private final TextView titleText;
    private final TextView artistText;
    private final ImageView iconImage;
    private final ImageView playingImage;
    /**
     * An IconImageView whose integer state encodes collapsed or expanded.
     */
    private final IconImageView expandButton;

    public SongViewHolder2(View itemView, Context context) {
        super(itemView);
        this.context = context;

        Typeface typeface = MediaRepository.getInstance().getCondensedTypeface();

        // Initialize views
        this.titleText = (TextView) itemView.findViewById(R.id.songTitle);
        this.artistText = (TextView) itemView.findViewById(R.id.Artist);
        this.iconImage = (ImageView) itemView.findViewById(R.id.imgIcon);
        this.playingImage = (ImageView) itemView.findViewById(R.id.playingimg);
        this.expandButton = (IconImageView) itemView.findViewById(R.id.btnexpand);

        // Apply typeface
        titleText.setTypeface(typeface);
        artistText.setTypeface(typeface);

        // Set now playing indicator
        playingImage.setImageBitmap(MediaRepository.getInstance().themeManager.playingBitmap);
    }

    /**
     * Formats text with search query highlighting.
     */
    private CharSequence formatText(CharSequence prefix, String text) {
        // The highlight spans are read from themeManager on each call, so a change there shows up
        // on the next bind.
        return UiUtils.highlightMatches(
            prefix,
            text,
            MediaRepository.getInstance().themeManager.highlightTextSpan,
            MediaRepository.getInstance().themeManager.highlightBackgroundSpan
        );
    }

    /**
     * Creates the transition for Glide image loading; none for cached images.
     */
    private static Transition<Drawable> createDiskCacheListener(DataSource dataSource, boolean isFirstResource) {
        // A memory-cache or resource-disk-cache hit returns null and the art appears at once. Any
        // other source cross-fades over 500 ms, longer than the 300 ms used by the cursor-backed
        // song row.
        if (dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE) {
            return new DrawableCrossFadeFactory.Builder(500)
                .build()
                .build(dataSource, isFirstResource);
        }
        return null;
    }

    /**
     * Binds song data to the view.
     */
    public void bind(Object item, boolean isExpanded, String highlightPrefix) {
        // Hide playing indicator by default
        playingImage.setVisibility(View.GONE);

        // The item must be a MediaTrack, or the cast throws ClassCastException.
        MediaTrack track = (MediaTrack) item;

        // Set text with highlighting
        titleText.setText(formatText(highlightPrefix, track.getTitle().toString()));
        // Both getTitle and getArtist must be non-null, because toString is called on them before
        // highlighting.
        artistText.setText(formatText(highlightPrefix, track.getArtist().toString()));

        // Load album art with Glide
        Glide.with(context)
            .load(track.getArtwork())
            .apply(MediaRepository.getInstance().themeManager.coverRequest)
            .transition(DrawableTransitionOptions.with((dataSource, isFirstResource) ->
                createDiskCacheListener(dataSource, isFirstResource)))
            .into(iconImage);

        // Set expand state
        setExpanded(isExpanded);
    }

    /**
     * Sets the expanded state of the view.
     */
    public void setExpanded(boolean expanded) {
        // State 1 means expanded and 0 means collapsed.
        expandButton.setState(expanded ? 1 : 0);
    }
}
