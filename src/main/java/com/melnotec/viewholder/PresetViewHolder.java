/*
 * Shows a PresetEntry's TrackRef, with the key as the name and the count as the number, and
 * colours both by the hidden flag. The three colours are fixed per holder at construction. A
 * hidden preset uses presetColor for both views; otherwise the number gets activeColor and the
 * name gets defaultColor.
 */
package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;

import app.items.TrackRef;
import app.model.PresetEntry;

import app.util.MediaRepository;

/**
 * ViewHolder for preset items.
 *
 * Displays preset name and number with color coding for hidden states.
 */
public class PresetViewHolder extends RecyclerView.ViewHolder {
    private final TextView presetNumberText;
    private final TextView presetText;
    private final int presetColor;
    private final int defaultColor;
    private final int activeColor;

    /**
     * The colours arrive as resolved colour ints and are stored unchanged for every later bind.
     */
    public PresetViewHolder(View view, int presetColor, int defaultColor, int activeColor) {
        super(view);

        this.presetColor = presetColor;
        this.defaultColor = defaultColor;
        this.activeColor = activeColor;

        Typeface typeface = MediaRepository.getInstance().getCondensedTypeface();

        presetText = (TextView) view.findViewById(R.id.presetText);
        presetText.setTypeface(typeface);

        presetNumberText = (TextView) view.findViewById(R.id.presetNumber);
        presetNumberText.setTypeface(typeface);
    }

    /**
     * Binds preset data to the view.
     */
    public void bind(PresetEntry<TrackRef> item) {
        TrackRef model = item.getItem();

        presetText.setText(model.key);
        // String.valueOf makes this text; an int passed straight to setText would be read as a
        // string resource id.
        presetNumberText.setText(String.valueOf(model.count));

        // Update color based on hidden state
        presetNumberText.setTextColor(model.hidden ? presetColor : activeColor);
        // Both colours are set on every bind, so a recycled holder never keeps the previous
        // entry's colouring.
        presetText.setTextColor(model.hidden ? presetColor : defaultColor);
    }
}
