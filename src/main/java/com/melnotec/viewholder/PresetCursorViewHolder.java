package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;

import app.db.PresetCursor;

import app.util.MediaRepository;

/**
 * ViewHolder for preset items backed by a cursor.
 *
 * Displays preset name and number with color coding for hidden states.
 */
public class PresetCursorViewHolder extends RecyclerView.ViewHolder {
    private final TextView presetNumberText;
    private final TextView presetText;
    private final int presetColor;
    private final int defaultColor;
    private final int activeColor;

    public PresetCursorViewHolder(View view, int presetColor, int defaultColor, int activeColor) {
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
     * Binds preset data from cursor to the view.
     */
    public void bind(PresetCursor item) {
        // This reads the row the cursor currently points at, so the caller must move the cursor to
        // this item first.
        int columnIndex = item.getColumnIndexOrThrow("presetName");
        String presetName = item.getString(columnIndex);

        presetText.setText(presetName);
        // The number is 1-based: cursor position 0 shows as 1.
        presetNumberText.setText(String.valueOf(item.getPosition() + 1));

        // Update color based on hidden state
        presetNumberText.setTextColor(item.isHidden() ? presetColor : activeColor);
        // Hidden presets use presetColor for both texts. Visible ones use activeColor for the
        // number and defaultColor for the name.
        presetText.setTextColor(item.isHidden() ? presetColor : defaultColor);
    }
}
