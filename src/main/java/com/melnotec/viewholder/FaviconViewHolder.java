/*
 * Adds a favicon to the PlaylistCountViewHolder row. The bitmap comes from themeManager's
 * faviconBitmap and is set once at construction. bind runs the parent's bind first and then makes
 * the favicon visible.
 */
package com.melnotec.viewholder;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.melnotec.R;

import app.util.MediaRepository;

/**
 * ViewHolder that additionally shows a favicon image.
 */
public class FaviconViewHolder extends PlaylistCountViewHolder {
    private final ImageView faviconImage;

    public FaviconViewHolder(View itemView, Context context) {
        super(itemView, context);

        faviconImage = (ImageView) itemView.findViewById(R.id.favicon);
        faviconImage.setImageBitmap(MediaRepository.getInstance().themeManager.faviconBitmap);
    }

    @Override
    public void bind(Cursor cursor, CharSequence prefix, int progress) {
        super.bind(cursor, prefix, progress);
        // Because this runs after super.bind, the favicon ends every bind visible.
        faviconImage.setVisibility(View.VISIBLE);
    }
}
