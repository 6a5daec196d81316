/*
 * Binds a settings header row from an ImageItem, showing its label in the condensed typeface and
 * its bitmap as the icon. Tapping anywhere on the row passes the bound position and the item's
 * sortOrder to HeaderClickListener.
 */
package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;

import app.items.ImageItem;
import app.model.SettingsEntry;
import app.util.MediaRepository;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView headerText;
    private final ImageView iconView;
    private final HeaderClickListener listener;

    public interface HeaderClickListener {
        void onHeaderClick(int position, int sortOrder);
    }

    public HeaderViewHolder(View view, HeaderClickListener listener) {
        super(view);
        this.listener = listener;

        Typeface condensed = MediaRepository.getInstance().getCondensedTypeface();

        headerText = view.findViewById(R.id.headerText);
        iconView = view.findViewById(R.id.icon);

        headerText.setTypeface(condensed);
    }

    private void notifyClick(int position, int order, View v) {
        listener.onHeaderClick(position, order);
    }

    public void bind(SettingsEntry entry, int position) {
        // Entries that are not ImageItem return early, keeping the previous bind's text, icon and
        // click listener.
        if (!(entry.getItem() instanceof ImageItem)) return;

        ImageItem item = (ImageItem) entry.getItem();
        int sortOrder = item.sortOrder;

        headerText.setText(item.label);
        iconView.setImageBitmap(item.image);

        // Each bind replaces the row listener, so a recycled holder reports the new position and
        // sort order.
        itemView.setOnClickListener(v -> notifyClick(position, sortOrder, v));

    }
}
