/*
 * Binds a settings row that holds a label and a SwitchButton from a SwitchItem. Editable items, or
 * any item while debug mode is on, make the switch touchable and report changes to SwitchListener
 * with the position and sort order. Other items lock the switch and send taps on the row to
 * onTimeout instead.
 */
package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;
import com.melnotec.UI.SwitchButton;

import app.callback.TimeoutListener;
import app.items.SwitchItem;
import app.model.SettingsEntry;
import app.util.LiquidApplication;
import app.util.MediaRepository;

public class SwitchViewHolder extends RecyclerView.ViewHolder {
    private final TextView headerText;
    private final SwitchButton switchButton;
    private final SwitchListener listener;

    public interface SwitchListener extends TimeoutListener {
        void onSwitchToggled(int position, boolean isChecked, int sortOrder);
    }

    public SwitchViewHolder(View view, SwitchListener listener) {
        super(view);
        this.listener = listener;

        Typeface condensed = MediaRepository.getInstance().getCondensedTypeface();

        headerText = view.findViewById(R.id.headerText);
        headerText.setTypeface(condensed);

        switchButton = view.findViewById(R.id.switcheq);
        switchButton.setEnabled(true);
    }

    private void onRowClick(View v) {
        // With a null listener, taps on locked rows do nothing.
        if (listener != null) {
            listener.onTimeout();
        }
    }

    private void onSwitchChanged(int position, int sortOrder, CompoundButton buttonView, boolean checked) {
        switchButton.setChecked(checked);
        if (listener != null) {
            listener.onSwitchToggled(position, checked, sortOrder);
        }
    }

    public void bind(SettingsEntry entry, int position) {
        // Entries that are not a SwitchItem return early without touching views or listeners.
        if (!(entry.getItem() instanceof SwitchItem)) return;

        SwitchItem item = (SwitchItem) entry.getItem();
        int sortOrder = item.sortOrder;

        headerText.setText(item.label);
        // The listener is cleared before setChecked, so restoring the saved state does not fire a
        // change that carries the previous binding's position.
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(item.checked);

        if (item.editable || LiquidApplication.debugEnabled) {
            switchButton.setTouchable(true);
            // Row clicks are removed so that only the switch reacts on editable rows.
            itemView.setOnClickListener(null);
            switchButton.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onSwitchChanged(position, sortOrder, buttonView, isChecked));
        } else {
            switchButton.setTouchable(false);
            switchButton.setOnCheckedChangeListener(null);
            // Locked rows route any tap on the row to onTimeout, which comes from TimeoutListener.
            itemView.setOnClickListener(this::onRowClick);
        }
    }
}
