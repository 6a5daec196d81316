package com.melnotec.viewholder;

import android.database.CursorWrapper;
import android.view.View;

public class PlaylistItemViewHolder extends TrackViewHolder {

    public PlaylistItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * A null trackId means nothing is playing, so the row is shown as not playing. The cursor
     * needs an "_id" column or this throws.
     */
    @Override
    public void updatePlayingState(CursorWrapper cursor, String trackId) {
        if (trackId != null) {
            boolean x = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
                    .equals(trackId);

            playingIcon.setVisibility(x ? View.VISIBLE : View.GONE);
            titleView.setSelected(x);
        } else {
            playingIcon.setVisibility(View.GONE);
            titleView.setSelected(false);
        }
    }
}
