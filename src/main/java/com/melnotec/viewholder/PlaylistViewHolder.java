/*
 * Binds a selectable playlist row. The name is shown with keyword matches highlighted using the
 * theme's text and background spans, the member count is queried from MediaStore at bind time, and
 * the checkbox shows whether the SongCursor marks the row as checked. getCheckBox returns that
 * checkbox to code outside the holder.
 */
package com.melnotec.viewholder;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.markushi.ui.CircleAnimatedCheckBox;

import com.melnotec.R;

import app.db.SongCursor;
import app.util.MediaRepository;
import app.util.UiUtils;

public class PlaylistViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private final TextView countView;
    private final CircleAnimatedCheckBox checkBox;

    public PlaylistViewHolder(View itemView) {
        super(itemView);

        Typeface condensed = MediaRepository.getInstance().getCondensedTypeface();

        titleView = itemView.findViewById(R.id.songTitle);
        titleView.setTypeface(condensed);
        countView = itemView.findViewById(R.id.Artist);
        countView.setTypeface(condensed);
        checkBox = itemView.findViewById(R.id.cb);
    }

    /**
     * Both spans come from the theme manager, so highlighted matches follow the current theme's
     * colours.
     */
    private CharSequence highlightQuery(CharSequence keyword, String text) {
        return UiUtils.highlightMatches(
                keyword,
                text,
                MediaRepository.getInstance().themeManager.highlightTextSpan,
                MediaRepository.getInstance().themeManager.highlightBackgroundSpan
        );
    }

    public void bind(SongCursor cursor, CharSequence keyword) {
        Context context = itemView.getContext();

        int titleIndex = cursor.getColumnIndexOrThrow("name");
        int idIndex = cursor.getColumnIndexOrThrow("_id");

        titleView.setText(highlightQuery(keyword, cursor.getString(titleIndex)));

        // This position keys isItemChecked below, so the cursor must be on the row being bound.
        int position = cursor.getPosition();
        long playlistId = cursor.getLong(idIndex);

        int songCount = 0;
        // These are the members of playlist _id on the external volume. Querying only audio_id
        // with the repository's selection counts just the filtered tracks, and a null or empty
        // cursor leaves the count at 0.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        if (uri != null) {
            String selection = MediaRepository.getAudioFilterSelection();
            Cursor countCursor = context.getContentResolver().query(
                    uri,
                    new String[]{"audio_id"},
                    selection,
                    null,
                    null
            );

            if (countCursor != null) {
                if (countCursor.getCount() > 0) {
                    songCount = countCursor.getCount();
                }
                countCursor.close();
            }
        }

        // Counts below 2 use R.string.song, and the rest use R.string.songs.
        String songString = songCount < 2
                ? context.getResources().getString(R.string.song)
                : context.getResources().getString(R.string.songs);

        // This uses the default locale, and %s prints the int count as decimal text.
        countView.setText(
                String.format("%s %s", songCount, songString)
        );

        // The checked state is set on every bind so that a recycled holder does not keep the
        // previous row's state.
        checkBox.setChecked(cursor.isItemChecked(position));
    }

    public CircleAnimatedCheckBox getCheckBox() {
        return checkBox;
    }
}
