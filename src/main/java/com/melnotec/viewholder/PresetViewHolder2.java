/*
 * Shows one preset row: the QueueEntry unwrapped from its PresetEntry supplies the name text and
 * the rank shown as the number, both in the condensed typeface.
 */
package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;

import app.items.QueueEntry;
import app.model.PresetEntry;
import app.util.MediaRepository;

public class PresetViewHolder2 extends RecyclerView.ViewHolder {
    private final TextView presetNumber;
    private final TextView presetName;

    public PresetViewHolder2(View itemView) {
        super(itemView);

        Typeface condensed = MediaRepository.getInstance().getCondensedTypeface();

        presetName = itemView.findViewById(R.id.presetText);
        presetName.setTypeface(condensed);
        presetNumber = itemView.findViewById(R.id.presetNumber);
        presetNumber.setTypeface(condensed);
    }

    public void bind(PresetEntry<QueueEntry> presetEntry) {
        QueueEntry entry = presetEntry.getItem();

        presetName.setText(entry.value);
        // Converting to a string first keeps setText from reading a numeric rank as a string
        // resource id.
        presetNumber.setText(String.valueOf(entry.rank));
    }
}
