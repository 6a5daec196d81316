package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;

import app.items.LinkItem;
import app.model.SettingsEntry;

import app.util.MediaRepository;

/**
 * ViewHolder for text pair items (link and caption).
 *
 * Displays a link and its associated caption.
 */
public class TextPairViewHolder extends RecyclerView.ViewHolder {
    private final TextView headerText;
    private final TextView valueText;

    public TextPairViewHolder(View itemView) {
        super(itemView);

        Typeface typeface = MediaRepository.getInstance().getCondensedTypeface();

        headerText = (TextView) itemView.findViewById(R.id.headerText);
        valueText = (TextView) itemView.findViewById(R.id.TextValue);

        headerText.setTypeface(typeface);
        valueText.setTypeface(typeface);
    }

    /**
     * Binds link and caption data to the view.
     */
    public void bind(SettingsEntry item) {
        // Entries that are not a LinkItem are skipped, so a reused holder keeps its previous
        // texts.
        if (!(item.getItem() instanceof LinkItem)) {
            return;
        }

        LinkItem model = (LinkItem) item.getItem();
        // The link goes into the header view and the caption into the value view.
        headerText.setText(model.link);
        valueText.setText(model.caption);
    }
}
