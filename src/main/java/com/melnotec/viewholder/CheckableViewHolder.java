package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.markushi.ui.CircleAnimatedCheckBox;

import com.melnotec.R;
import com.melnotec.utils.NameCount;

import app.util.MediaRepository;

/**
 * ViewHolder for checkable items with animated checkbox.
 *
 * Displays item text and an animated checkbox that reflects selection state.
 */
public class CheckableViewHolder extends RecyclerView.ViewHolder {
    private final TextView textView;
    /**
     * The checkbox is public; this class only sets its checked state.
     */
    public CircleAnimatedCheckBox checkBox;

    public CheckableViewHolder(View itemView) {
        super(itemView);

        Typeface typeface = MediaRepository.getInstance().getCondensedTypeface();

        textView = (TextView) itemView.findViewById(R.id.text);
        checkBox = (CircleAnimatedCheckBox) itemView.findViewById(R.id.cb);

        textView.setTypeface(typeface);
    }

    /**
     * Binds item data to the view.
     */
    public void bind(NameCount item) {
        textView.setText(item.getName());
        // Only a count of exactly 1 shows as checked. A count of 0, 2 or any other value shows
        // unchecked.
        checkBox.setChecked(item.getCount() == 1);
    }
}
