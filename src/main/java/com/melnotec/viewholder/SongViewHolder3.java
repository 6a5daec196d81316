/*
 * Binds a song row from a media cursor: title and artist highlighted against a search keyword, a
 * circular album-art thumbnail loaded by Glide, and a playing icon shown when the row's _id equals
 * mediaId. The art URI is built from the row's _id. The date_modified value is part of the cache
 * signature, so a changed file loads a fresh image instead of the cached one. Images from the
 * resource disk cache or memory cache appear without animation, and others cross-fade over 300 ms.
 * The expand icon is hidden once at construction.
 */
package com.melnotec.viewholder;

import android.graphics.drawable.Drawable;
import android.content.Context;
import android.database.CursorWrapper;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestOptions;
import com.melnotec.R;
import com.melnotec.UI.IconImageView;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.util.MediaRepository;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.signature.ObjectKey;

public class SongViewHolder3 extends BaseViewHolder {
    private final TextView titleView;
    private final TextView artistView;
    private final ImageView iconView;
    private final ImageView playingIcon;

    public SongViewHolder3(View view, Context context) {
        super(view, context);

        Typeface condensed = MediaRepository.getInstance().getCondensedTypeface();

        titleView = view.findViewById(R.id.songTitle);
        artistView = view.findViewById(R.id.Artist);
        iconView = view.findViewById(R.id.imgIcon);

        // This view is kept only as a local; it is hidden below and not touched again.
        ImageView expandIcon;
        playingIcon = view.findViewById(R.id.playingimg);
        expandIcon = (IconImageView) view.findViewById(R.id.btnexpand);

        titleView.setTypeface(condensed);
        artistView.setTypeface(condensed);


        // default values
        playingIcon.setImageBitmap(MediaRepository.getInstance().themeManager.playingBitmap);
        playingIcon.setVisibility(View.GONE);
        expandIcon.setVisibility(View.GONE);
    }

    public void bind(CursorWrapper cursor, String mediaId, CharSequence keyword) {
        titleView.setText(formatText(keyword, cursor.getString(cursor.getColumnIndexOrThrow("title"))));
        artistView.setText(formatText(keyword, cursor.getString(cursor.getColumnIndexOrThrow("artist"))));
        // Unlike the other lookups, this one uses getColumnIndex, which returns -1 instead of
        // throwing when the column is absent.
        int artId = cursor.getInt(cursor.getColumnIndex("date_modified"));
        int cursorID = cursor.getColumnIndexOrThrow("_id");

        // The signature adds the modified time to the cache key. For example, if a row's
        // date_modified changes from 100 to 200, the key no longer matches the cached thumbnail,
        // so the art loads again. The placeholder comes from the theme, and CircleCrop makes the
        // result round.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(MediaRepository.getInstance().themeManager.defaultCoverDrawable)
                .priority(Priority.HIGH)
                .signature(new ObjectKey(String.valueOf(artId)))
                .transform(new CircleCrop());

        // This points to the albumart path under this row's audio media URI; the _id is read as a
        // long to build it.
        Glide.with(context)
                .load(Uri.parse("content://media/external/audio/media/" + cursor.getLong(cursorID) + "/albumart"))
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.with(SongViewHolder3::resolveTransition))
                .into(iconView);

        // Playing state is refreshed last, after the text and the art request.
        highlightIfPlaying(cursor, mediaId);
    }

    @Override
    public void setProgress(int position) {
    }

    public void highlightIfPlaying(CursorWrapper cursor, String mediaId) {
        // A null mediaId hides the icon and clears any title selection left by the previous bind.
        if (mediaId != null) {
            // The _id is read as text so that it compares with mediaId as strings.
            boolean selected = cursor.getString(cursor.getColumnIndexOrThrow("_id")).equals(mediaId);
            playingIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            titleView.setSelected(selected);
        } else {
            playingIcon.setVisibility(View.GONE);
            titleView.setSelected(false);
        }
    }

    /**
     * Cache hits return null so Glide sets the image directly. Any other source, including the
     * data disk cache, fades in over 300 ms.
     */
    private static Transition<Drawable> resolveTransition(DataSource dataSource, boolean isFirstResource) {
        if (dataSource == DataSource.RESOURCE_DISK_CACHE || dataSource == DataSource.MEMORY_CACHE) {
            return null;
        }

        return new DrawableCrossFadeFactory.Builder(300)
                .build()
                .build(dataSource, isFirstResource);
    }
}
