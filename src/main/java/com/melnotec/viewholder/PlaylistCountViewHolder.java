/*
 * Binds a playlist row with its name, highlighted against a search keyword through formatText, and
 * a track count found by querying the content resolver during bind. Row 0 counts the rows of the
 * favourites provider. Every later row counts MediaStore playlist members, filtered by the
 * repository's audio selection. The playing image is hidden, and setIndicatorState sets the expand
 * indicator to 1 for the selected row and 0 otherwise.
 */
package com.melnotec.viewholder;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotec.R;
import com.melnotec.UI.IconImageView;
import com.melnotec.contentprovider.FavouriteListContentProvider;

import java.util.Locale;

import app.util.MediaRepository;

public class PlaylistCountViewHolder extends BaseViewHolder {

    private final TextView titleView;
    private final TextView countView;
    private final ImageView imageView;
    private final IconImageView indicatorView;

    public PlaylistCountViewHolder(View itemView, Context context) {
        super(itemView, context);

        Typeface condensed = MediaRepository.getInstance().getCondensedTypeface();

        titleView = itemView.findViewById(R.id.songTitle);
        countView = itemView.findViewById(R.id.Artist);
        imageView = itemView.findViewById(R.id.playingimg);
        indicatorView = itemView.findViewById(R.id.btnexpand);

        titleView.setTypeface(condensed);
        countView.setTypeface(condensed);

        imageView.setImageBitmap(MediaRepository.getInstance().themeManager.playingBitmap);
    }

    @Override
    public void setProgress(int position) {
    }

    public void bind(Cursor cursor, CharSequence keyword, int selectedIndex) {
        // The cursor's position decides which source is counted, so the cursor must already be on
        // the row being bound.
        int currentIndex = cursor.getPosition();

        titleView.setText(formatText(keyword, cursor.getString(cursor.getColumnIndexOrThrow("name"))));

        int trackCount = 0;
        // Rows above position 0 are playlists whose _id keys the members URI on the external
        // volume.
        if (currentIndex > 0) {
            Uri audiosUri = MediaStore.Audio.Playlists.Members.getContentUri(
                "external",
                cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            );

            if (audiosUri != null) {
                // Only audio_id is fetched because only the row count is used; the selection
                // limits which members are counted.
                String selection = MediaRepository.getAudioFilterSelection();
                Cursor audiosCursor = context.getContentResolver().query(
                    audiosUri,
                    new String[]{"audio_id"},
                    selection,
                    null,
                    null
                );

                if (audiosCursor != null) {
                    // An empty or null cursor leaves trackCount at 0. The cursor is closed right
                    // after counting because the query runs on every bind.
                    if (audiosCursor.getCount() > 0) {
                        trackCount = audiosCursor.getCount();
                    }
                    audiosCursor.close();
                }
            }
        } else {
            // The first row is the favourites list
            Cursor favCursor = context.getContentResolver().query(
                FavouriteListContentProvider.contentUri,
                null,
                null,
                null,
                null
            );

            if (favCursor != null) {
                if (favCursor.getCount() > 0) {
                    trackCount = favCursor.getCount();
                }
                favCursor.close();
            }
        }

        // Counts of 0 and 1 take R.string.song, and 2 and up take R.string.songs.
        String trackLabel = trackCount < 2
            ? context.getResources().getString(R.string.song)
            : context.getResources().getString(R.string.songs);

        // Locale.US keeps the number in ASCII digits whatever the device locale.
        countView.setText(String.format(Locale.US, "%d %s", trackCount, trackLabel));

        imageView.setVisibility(View.GONE);
        // bind always passes true for isExpanding, so only the position match decides the
        // indicator here.
        setIndicatorState(cursor, selectedIndex, true);
    }

    public void setIndicatorState(Cursor cursor, int selectedIndex, boolean isExpanding) {
        // With isExpanding false, the indicator is reset to 0 even on the selected row.
        boolean isSelected = cursor.getPosition() == selectedIndex && isExpanding;
        indicatorView.setState(isSelected ? 1 : 0);
    }
}
