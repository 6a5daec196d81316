package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;

import app.util.MediaRepository;

/**
 * ViewHolder for toggle item display.
 *
 * Displays two buttons: left (enable/disable) and right (activate).
 */
public class ToggleViewHolder extends RecyclerView.ViewHolder {
    /**
     * Both buttons are public, and this class sets no click listeners on them.
     */
    public Button right;
    public Button left;

    public ToggleViewHolder(View itemView) {
        super(itemView);

        Typeface typeface = MediaRepository.getInstance().getCondensedTypeface();

        left = (Button) itemView.findViewById(R.id.enable);
        right = (Button) itemView.findViewById(R.id.activate);

        left.setTypeface(typeface);
        right.setTypeface(typeface);
    }

    private void updateButtonText(boolean checked) {
        // A checked item shows the disable label and an unchecked item shows the enable label.
        if (checked) {
            left.setText(R.string.disable);
        } else {
            left.setText(R.string.enable);
        }
    }

    /**
     * Sets the left button text based on enabled state.
     */
    public void setEnabledState(boolean checked) {
        updateButtonText(checked);
    }
}
