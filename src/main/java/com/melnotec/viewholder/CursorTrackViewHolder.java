/*
 * Binds a track row from a cursor that comes in one of two shapes. A four-column cursor is read by
 * title and audio_id. Any other cursor is read by Name, plus a type column that picks mediaID or
 * urlID as the track id. bind fills the title and the zero-padded number, then updatePlayingState
 * compares the row's id with mediaId to show the playing icon and select the title.
 */
package com.melnotec.viewholder;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.view.View;

import app.util.UiUtils;

public class CursorTrackViewHolder extends TrackViewHolder {


    public CursorTrackViewHolder(View itemView) {
        super(itemView);

    }

    /**
     * Column count alone picks the cursor shape: exactly four columns means the lower-case names
     * are used, and any other count means the alternate names.
     */
    private boolean hasFourColumns(Cursor cursor) {
        return cursor.getColumnCount() == 4;
    }

    @Override
    public void bind(CursorWrapper cursor, String mediaId) {

        if (hasFourColumns(cursor)) {
            titleView.setText(UiUtils.toSpanned(cursor.getString(cursor.getColumnIndexOrThrow("title"))));
            // Position is zero-based, so 1 is added first; for example, row 4 of a 120-row cursor
            // becomes 5 and is shown as "005".
            String processedText = formatTrackNumber(cursor.getPosition() + 1, cursor.getCount());
            numberView.setText(processedText);
        } else {
            titleView.setText(UiUtils.toSpanned(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            String processedText = formatTrackNumber(cursor.getPosition() + 1, cursor.getCount());
            numberView.setText(processedText);
        }

        updatePlayingState(cursor, mediaId);
    }

    @Override
    public void updatePlayingState(CursorWrapper cursor, String mediaId) {
        // With a null mediaId nothing is playing, so the row is shown as not playing.
        if (mediaId == null) {
            playingIcon.setVisibility(View.GONE);
            titleView.setSelected(false);
            return;
        }

        String trackId;
        if (hasFourColumns(cursor)) {
            trackId = cursor.getString(cursor.getColumnIndexOrThrow("audio_id"));
        } else {
            // A type of 0 takes the id from mediaID, and any other value takes it from urlID.
            int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            if (type == 0) {
                trackId = cursor.getString(cursor.getColumnIndexOrThrow("mediaID"));
            } else {
                trackId = cursor.getString(cursor.getColumnIndexOrThrow("urlID"));
            }
        }

        // A null id leaves the icon and the title selection as the previous bind set them.
        if (trackId != null) {
            boolean playing = trackId.equals(mediaId);
            playingIcon.setVisibility(playing ? View.VISIBLE : View.GONE);
            titleView.setSelected(playing);
        }
    }
}
