/*
 * Base class for numbered track rows. The constructor finds the title, number and playing-icon
 * views, applies the condensed typeface and sets the playing bitmap. bind reads the title column,
 * writes a number zero-padded to the digit width of the row count, then calls updatePlayingState,
 * which each subclass implements to mark the row matching mediaId.
 */
package com.melnotec.viewholder;

import android.database.CursorWrapper;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;

import app.util.MediaRepository;
import app.util.UiUtils;

abstract class TrackViewHolder extends RecyclerView.ViewHolder {

    protected TextView titleView;
    TextView numberView;
    protected ImageView playingIcon;

    TrackViewHolder(View view) {
        super(view);

        Typeface condensed = MediaRepository.getInstance().getCondensedTypeface();

        titleView = view.findViewById(R.id.songText);
        numberView = view.findViewById(R.id.songnumber);
        playingIcon = view.findViewById(R.id.playingimg);

        playingIcon.setImageBitmap(MediaRepository.getInstance().themeManager.playingBitmap);
        titleView.setTypeface(condensed);
        numberView.setTypeface(condensed);
    }

    /**
     * Subclasses should implement this to handle playing state (e.g., highlighting current track)
     */
    public abstract void updatePlayingState(CursorWrapper cursor, String mediaId);

    /**
     * Pads the position with zeros to the digit count of the total. For example, position 7 of 250
     * gives "007". Position 12 of 9 gives "12", because the loop runs zero times when the position
     * already has more digits.
     */
    String formatTrackNumber(int trackPosition, int totalTracks) {
        String totalStr = String.valueOf(totalTracks);
        String posStr = String.valueOf(trackPosition);

        StringBuilder numberBuilder = new StringBuilder();
        for (int i = 0; i < totalStr.length() - posStr.length(); i++) {
            numberBuilder.append("0");
        }
        numberBuilder.append(posStr);

        return numberBuilder.toString();
    }

    /**
     * updatePlayingState runs last, after the title and number are set.
     */
    public void bind(CursorWrapper cursor, String mediaId) {
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));

        titleView.setText(UiUtils.toSpanned(title));

        // getPosition is zero-based, so 1 is added and the first row shows 1, padded as needed.
        String formattedPos = formatTrackNumber(cursor.getPosition() + 1, cursor.getCount());
        numberView.setText(formattedPos);

        updatePlayingState(cursor, mediaId);
    }
}
