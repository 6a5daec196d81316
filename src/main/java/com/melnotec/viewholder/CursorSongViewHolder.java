/*
 * Binds the current row of a MediaStore audio cursor. Title and artist get search-prefix
 * highlighting through BaseViewHolder.formatText. Album art is loaded from a content URI built
 * from the row's _ID, circle-cropped, with a cache signature taken from DATE_MODIFIED. bind also
 * writes its position argument into the progress bar and hides the playing icon. updateSelection
 * then turns the progress bar, the playing icon and title selection on only for the row whose _ID
 * equals the playing id. The cursor must already sit on the row before either call, and
 * updateSelection has to follow bind, because bind hides the icon again.
 */
package com.melnotec.viewholder;

import android.graphics.drawable.Drawable;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestOptions;
import com.melnotec.R;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.util.MediaRepository;

/**
 * ViewHolder for songs backed by a cursor.
 *
 * Features:
 * - Song title, artist, and album art display
 * - Progress bar for playback position
 * - "Now playing" indicator
 * - Selection state handling
 */
public class CursorSongViewHolder extends BaseViewHolder {

    // UI components
    private final ImageView iconImage;
    private final TextView titleText;
    private final TextView artistText;
    private final ImageView playingImage;
    private final ProgressBar progressBar;

    public CursorSongViewHolder(View itemView, Context context) {
        super(itemView, context);

        Typeface typeface = MediaRepository.getInstance().getCondensedTypeface();

        // Initialize views
        this.titleText = (TextView) itemView.findViewById(R.id.songTitle);
        this.artistText = (TextView) itemView.findViewById(R.id.Artist);
        this.iconImage = (ImageView) itemView.findViewById(R.id.imgIcon);
        this.playingImage = (ImageView) itemView.findViewById(R.id.playingimg);
        // Only updateSelection changes this bar's visibility; bind just sets its value.
        this.progressBar = (ProgressBar) itemView.findViewById(R.id.SongProgressBar);

        // Apply typeface
        titleText.setTypeface(typeface);
        artistText.setTypeface(typeface);

        // Set now playing indicator
        playingImage.setImageBitmap(MediaRepository.getInstance().themeManager.playingBitmap);
    }

    /**
     * Creates the transition for Glide image loading; none for cached images.
     */
    private static Transition<Drawable> createDiskCacheListener(DataSource dataSource, boolean isFirstResource) {
        // Loads from the memory cache or the resource disk cache return null, and Glide's
        // ImageViewTarget then sets the drawable with no animation, so cached art appears at once.
        // Any other source, such as a remote or data-cache load, cross-fades over 300 ms.
        if (dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE) {
            return new DrawableCrossFadeFactory.Builder(300)
                .build()
                .build(dataSource, isFirstResource);
        }
        return null;
    }

    /**
     * Sets the progress of the progress bar.
     */
    @Override
    public void setProgress(int progress) {
        // bind passes its position argument here.
        progressBar.setProgress(progress);
    }

    /**
     * Binds cursor data to the view.
     */
    public void bind(Cursor cursor, CharSequence highlightPrefix, int position) {
        // Set text with highlighting
        titleText.setText(formatText(highlightPrefix,
            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))));

        artistText.setText(formatText(highlightPrefix,
            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))));

        // Get date modified for cache key
        int dateModified = 0;
        try {
            // On any failure the value stays 0 and binding carries on, so every such row shares
            // the signature "0". Otherwise a changed DATE_MODIFIED gives a new signature, so stale
            // cached art for that song is not reused.
            dateModified = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Build Glide options
        RequestOptions options = new RequestOptions()
            .placeholder(MediaRepository.getInstance().themeManager.defaultCoverDrawable)
            .priority(Priority.HIGH)
            .signature(new ObjectKey(String.valueOf(dateModified)))
            .transform(new CircleCrop());

        // Load album art
        try {
            Glide.with(context)
                .load(Uri.parse(
                    "content://media/external/audio/media/" +
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)) +
                    "/albumart"
                ))
                .apply(options)
                .transition(DrawableTransitionOptions.with((dataSource, isFirstResource) ->
                    createDiskCacheListener(dataSource, isFirstResource)))
                .into(iconImage);
        } catch (NumberFormatException e) {
            // Same options as the main load, so the default cover is also circle-cropped.
            Glide.with(context)
                .load(MediaRepository.getInstance().themeManager.defaultCoverDrawable)
                .apply(options)
                .into(iconImage);
        }

        // Update progress and visibility
        setProgress(position);
        // Hidden on every bind; updateSelection shows it again for the playing row.
        playingImage.setVisibility(View.GONE);
    }

    /**
     * Updates the selection state based on the playing song ID.
     */
    public RecyclerView.ViewHolder updateSelection(Cursor cursor, String playingId) {
        // A null playingId sends every row to the else branch. The match compares the _ID as a
        // string: "42" matches only the row whose _ID is 42.
        if (playingId != null &&
            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)).equals(playingId)) {

            // Show now playing indicator
            progressBar.setVisibility(View.VISIBLE);
            playingImage.setVisibility(View.VISIBLE);
            titleText.setSelected(true);
            // Returning this holder only for the playing row lets the caller know which holder
            // currently shows the playing state.
            return this;
        } else {
            // Hide now playing indicator
            titleText.setSelected(false);
            playingImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Every visible cue is reset, so a recycled holder that once showed the playing song
            // does not keep it.
            return null;
        }
    }
}
