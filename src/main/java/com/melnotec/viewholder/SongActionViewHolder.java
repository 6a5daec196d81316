/*
 * Holds the four action buttons shown for a song: play, info, lyric and tag. The constructor finds
 * each one in the item view and gives it the shared condensed typeface. The buttons are public
 * fields, and any click handling is attached by other code.
 */
package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;

import app.util.MediaRepository;

public class SongActionViewHolder extends RecyclerView.ViewHolder {

    public Button playButton,infoButton,lyricButton,tagButton;

    public SongActionViewHolder(View itemView) {
        super(itemView);
        Typeface condensedTypeface  = MediaRepository.getInstance().getCondensedTypeface();

        playButton = itemView.findViewById(R.id.play);
        infoButton = itemView.findViewById(R.id.info);
        lyricButton = itemView.findViewById(R.id.lyric);
        tagButton = itemView.findViewById(R.id.tag);
        playButton.setTypeface(condensedTypeface);
        infoButton.setTypeface(condensedTypeface);
        lyricButton.setTypeface(condensedTypeface);
        tagButton.setTypeface(condensedTypeface);
    }

    public void reset() {
    }
}
