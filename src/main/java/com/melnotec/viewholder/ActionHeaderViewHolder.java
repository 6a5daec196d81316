/*
 * Fills a header row from a settings entry that holds a TextItem, showing its title and wiring a
 * button to the listener given at construction. The button's widget class depends on the API
 * level: a Button from Lollipop on, a RippleView2 before it. The constructor and bind both cast to
 * that class, so the layout must supply the matching widget. On either path a click ends in the
 * same onAction call, carrying the adapter position captured at bind time and the item's own
 * position field.
 */
package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView2;
import com.melnotec.R;

import app.items.TextItem;
import app.model.SettingsEntry;

import app.util.MediaRepository;

/**
 * ViewHolder for headers with action button.
 *
 * Displays header text with a button that triggers an action.
 */
public class ActionHeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView headerText;
    private final View actionButton;
    private final OnItemActionListener clickListener;

    /**
     * The second argument is the TextItem's position field, not the adapter's view type.
     */
    public interface OnItemActionListener {
        void onAction(int position, int viewType);
    }

    public ActionHeaderViewHolder(View itemView, OnItemActionListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;

        Typeface typeface = MediaRepository.getInstance().getCondensedTypeface();

        headerText = (TextView) itemView.findViewById(R.id.headerText);
        headerText.setTypeface(typeface);

        actionButton = itemView.findViewById(R.id.button);

        // Apply typeface based on Android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layout must provide a Button on this API level, or the cast throws
            // ClassCastException when the holder is created.
            Button button = (Button) actionButton;
            button.setTypeface(typeface);
        } else {
            RippleView2 ripple = (RippleView2) actionButton;
            ripple.setTypeface(typeface);
        }
    }

    private void onButtonClick(int position, int viewType, View v) {
        clickListener.onAction(position, viewType);
    }

    private void onRippleClick(int position, int viewType, View v) {
        clickListener.onAction(position, viewType);
    }

    /**
     * Binds header data with action to the view.
     */
    public void bind(SettingsEntry item, int position) {
        // Entries that do not hold a TextItem leave the row alone, so a recycled holder keeps the
        // text and click listener from its last bind.
        if (!(item.getItem() instanceof TextItem)) {
            return;
        }

        TextItem model = (TextItem) item.getItem();
        headerText.setText(model.title);
        // Captured as a final local so the click lambda below reports the value from this bind,
        // not a later one.
        final int viewType = model.position;

        // Set click listener based on Android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((Button) actionButton).setOnClickListener(v -> onButtonClick(position, viewType, v));
        } else {
            ((RippleView2) actionButton).setOnClickListener(v -> onRippleClick(position, viewType, v));
        }
    }
}
