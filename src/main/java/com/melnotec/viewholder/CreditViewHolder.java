/*
 * Fills a credit row from the TrackInfo inside a CreditEntry: the name goes into the label, the
 * duration into the number view as decimal text, and the path into the link view. All three views
 * get the repository's condensed typeface once, at construction.
 */
package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;

import app.items.TrackInfo;
import app.model.CreditEntry;

import app.util.MediaRepository;

/**
 * ViewHolder for credit items.
 *
 * Displays credit label, number, and link text.
 */
public class CreditViewHolder extends RecyclerView.ViewHolder {
    private final TextView creditText;
    private final TextView numberText;
    private final TextView linkText;

    public CreditViewHolder(View itemView) {
        super(itemView);

        Typeface typeface = MediaRepository.getInstance().getCondensedTypeface();

        creditText = (TextView) itemView.findViewById(R.id.creditText);
        creditText.setTypeface(typeface);

        numberText = (TextView) itemView.findViewById(R.id.creditNumber);
        numberText.setTypeface(typeface);

        linkText = (TextView) itemView.findViewById(R.id.linkText);
        linkText.setTypeface(typeface);
    }

    /**
     * Binds credit data to the view.
     */
    public void bind(CreditEntry item) {
        TrackInfo model = item.getItem();

        creditText.setText(model.name);
        // String.valueOf makes this text; an int passed straight to setText would be looked up as
        // a string resource id.
        numberText.setText(String.valueOf(model.duration));
        linkText.setText(model.path);
    }
}
