/*
 * Holds the play, queue and info buttons of a playback row and gives each one the condensed
 * typeface. The buttons are public, so the code that owns the holder sets their listeners and text
 * directly.
 */
package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;

import app.util.MediaRepository;

/**
 * ViewHolder for playback action items.
 *
 * Features:
 * - Play, queue and info buttons
 */
public class PlaybackViewHolder extends RecyclerView.ViewHolder {
    /**
     * Public and non-final; callers read and may replace these fields.
     */
    public Button playButton;
    public Button queueButton;
    public Button infoButton;

    public PlaybackViewHolder(View view) {
        super(view);

        Typeface typeface = MediaRepository.getInstance().getCondensedTypeface();

        // Initialize buttons
        this.playButton = (Button) view.findViewById(R.id.play);
        this.queueButton = (Button) view.findViewById(R.id.queue);
        this.infoButton = (Button) view.findViewById(R.id.info);

        // Apply typeface
        playButton.setTypeface(typeface);
        queueButton.setTypeface(typeface);
        infoButton.setTypeface(typeface);
    }

    /**
     * Has no body: recycling leaves the buttons and anything attached to them unchanged.
     */
    public void onRecycle() {
        // Intentionally empty
    }
}
