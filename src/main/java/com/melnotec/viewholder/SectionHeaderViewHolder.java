package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;

import app.items.HeaderItem;
import app.model.SettingsEntry;

import app.util.MediaRepository;

/**
 * ViewHolder for section headers.
 *
 * Displays header text for grouping related items in a list.
 */
public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView headerText;

    public SectionHeaderViewHolder(View itemView) {
        super(itemView);

        Typeface typeface = MediaRepository.getInstance().getCondensedTypeface();

        headerText = (TextView) itemView.findViewById(R.id.headerText);
        headerText.setTypeface(typeface);
    }

    /**
     * Binds header data to the view.
     */
    public void bind(SettingsEntry item) {
        // Entries that are not a HeaderItem are skipped, so the header keeps whatever text it
        // showed when last bound.
        if (!(item.getItem() instanceof HeaderItem)) {
            return;
        }

        HeaderItem model = (HeaderItem) item.getItem();
        headerText.setText(model.text);
    }
}
