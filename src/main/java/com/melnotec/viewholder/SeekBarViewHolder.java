/*
 * Binds a settings entry holding a SeekBarItem: the header title, the bar's range and labels, its
 * progress and its hint. If the item is enabled or debug mode is on, the bar is touchable, and
 * releasing a drag sends onSeekChanged to the SeekBarActionListener. Otherwise the bar is locked,
 * and tapping the row calls that listener's onTimeout. The tracking-state listener is attached
 * once at construction, while the progress and click listeners are replaced on every bind.
 */
package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;
import com.melnotec.UI.HintDiscreteSeekBar;

import app.items.SeekBarItem;
import app.model.SettingsEntry;

import app.callback.TimeoutListener;

import app.util.LiquidApplication;
import app.util.MediaRepository;

/**
 * ViewHolder for seek bar items.
 *
 * Displays a seek bar with header text.
 */
public class SeekBarViewHolder extends RecyclerView.ViewHolder {
    private final TextView headerText;
    private final HintDiscreteSeekBar seekBar;
    /**
     * One object serves as both the seek-change and the timeout callback.
     */
    private final SeekBarActionListener timeoutListener;

    public interface SeekBarActionListener extends TimeoutListener {
        void onSeekChanged(int position, int index, int value);
    }

    public SeekBarViewHolder(View itemView, HintDiscreteSeekBar.TrackingListener stateChangeListener, SeekBarActionListener timeoutListener) {
        super(itemView);

        Typeface typeface = MediaRepository.getInstance().getCondensedTypeface();

        headerText = (TextView) itemView.findViewById(R.id.headerText);
        headerText.setTypeface(typeface);

        seekBar = (HintDiscreteSeekBar) itemView.findViewById(R.id.seekBar);
        seekBar.setStateListener(stateChangeListener);

        this.timeoutListener = timeoutListener;
    }

    private void onTouchableClick(View view) {
        // A null listener turns the locked-row tap into a no-op.
        if (timeoutListener != null) {
            timeoutListener.onTimeout();
        }
    }

    /**
     * Binds seek bar data to the view.
     */
    public void bind(SettingsEntry model, int position) {
        // Entries that are not a SeekBarItem leave the holder as the last bind left it.
        if (!(model.getItem() instanceof SeekBarItem)) {
            return;
        }

        SeekBarItem item = (SeekBarItem) model.getItem();
        final int index = item.settingId;

        headerText.setText(item.title);
        // Min and max come first, so setProgress and updateHint run with this item's range in
        // place.
        seekBar.setMin(item.min);
        seekBar.setMax(item.max);
        seekBar.setLabels(item.min, item.max, item.labels);
        seekBar.setProgress(item.progress);
        seekBar.updateHint(item.progress);

        // The debug flag unlocks items that are otherwise disabled.
        if (item.enabled || LiquidApplication.debugEnabled) {
            seekBar.setTouchable(true);
            // Removes a row click that an earlier disabled bind may have left on a recycled
            // holder.
            itemView.setOnClickListener(null);

            seekBar.setOnProgressChangeListener(new org.adw.library.widgets.discreteseekbar.DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStopTrackingTouch(org.adw.library.widgets.discreteseekbar.DiscreteSeekBar bar) {
                    // Sends the adapter position, the bar's progress at release and the item's
                    // settingId, in that order.
                    timeoutListener.onSeekChanged(position, SeekBarViewHolder.this.seekBar.getProgress(), index);
                }

                @Override
                public void onStartTrackingTouch(org.adw.library.widgets.discreteseekbar.DiscreteSeekBar bar) {
                    // Not used
                }
            });
        } else {
            seekBar.setTouchable(false);
            // A locked row reacts only to taps on the whole item, which report a timeout.
            itemView.setOnClickListener(v -> onTouchableClick(v));
        }
    }
}
