/*
 * Binds a settings row whose item is a SongItem or CoverItem. The artist is shown as the header
 * and the album as the value. The image is the cover bitmap or the layout's original drawable,
 * tinted with the value text colour. The item's trackNumber serves as the row's sort order: order
 * 1 replaces the value with the local IP address when the cache has one. Clicks on the clickable
 * area report the position and sort order to DetailClickListener.
 */
package com.melnotec.viewholder;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;

import app.items.CoverItem;
import app.items.SongItem;
import app.model.SettingsEntry;
import app.util.MediaRepository;

public class DetailViewHolder extends RecyclerView.ViewHolder {
    private final TextView headerText;
    private final TextView valueText;
    private final ImageView imageView;
    private final Drawable defaultImage;
    private final LinearLayout clickableArea;
    private final DetailClickListener listener;

    public DetailViewHolder(View itemView, DetailClickListener listener) {
        super(itemView);
        this.listener = listener;

        Typeface condensed = MediaRepository.getInstance().getCondensedTypeface();

        headerText = itemView.findViewById(R.id.headerText);
        valueText = itemView.findViewById(R.id.TextValue);
        imageView = itemView.findViewById(R.id.image);
        // The layout's drawable is kept once so that rows without a cover can restore it after a
        // recycled holder showed a cover bitmap.
        defaultImage = imageView.getDrawable();
        clickableArea = itemView.findViewById(R.id.clickablearea);

        headerText.setTypeface(condensed);
        valueText.setTypeface(condensed);
    }

    private void notifyClick(int position, int order, View v) {
        listener.onDetailClick(position, order);
    }

    public void bind(SettingsEntry entry, int position) {
        // Any other item type returns before anything is set, leaving the views and click listener
        // as the last bind left them.
        if (!(entry.getItem() instanceof SongItem || entry.getItem() instanceof CoverItem)) return;

        SongItem songOrCover = (SongItem) entry.getItem();
        int sortOrder = songOrCover.trackNumber;

        headerText.setText(songOrCover.artist);
        valueText.setText(songOrCover.album);

        if (entry.getItem() instanceof CoverItem) {
            CoverItem cover = (CoverItem) entry.getItem();
            imageView.setImageBitmap(cover.cover);
        } else {
            imageView.setImageDrawable(defaultImage);
        }

        // For order 1, the album text is overwritten only when getLocalIpAddress returns non-null;
        // otherwise the album stays.
        if (sortOrder == 1) {
            String info = MediaRepository.getInstance().dataCache.getLocalIpAddress();
            if (info != null) {
                valueText.setText(info);
            }
        }

        Drawable drawable = imageView.getDrawable();
        // SRC_IN keeps the image's shape and fills it with the value text colour, so the icon
        // matches the text.
        drawable.setColorFilter(valueText.getCurrentTextColor(), PorterDuff.Mode.SRC_IN);

        // Handle click
        clickableArea.setOnClickListener(v -> notifyClick(position, sortOrder, v));
    }

    /**
     * Receives the adapter position and the item's trackNumber used as sort order, both captured
     * at bind time.
     */
    public interface DetailClickListener {
        void onDetailClick(int position, int sortOrder);
    }
}
