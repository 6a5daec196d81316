/*
 * Like a plain button row, except the label is the given text followed by " 1|2", with one of the
 * two digits coloured by a caller-supplied span. As in the constructor, the SDK check picks
 * RippleView2 below Lollipop and Button otherwise.
 */
package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView2;
import com.melnotec.R;

import app.util.MediaRepository;

public class SpanButtonViewHolder extends RecyclerView.ViewHolder {
    public View buttonView;

    public SpanButtonViewHolder(View itemView) {
        super(itemView);

        Typeface lightFont = MediaRepository.getInstance().getThinTypeface();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            buttonView = itemView.findViewById(R.id.button);
            ((RippleView2) buttonView).setTypeface(lightFont);
        } else {
            buttonView = itemView.findViewById(R.id.button);
            ((Button)buttonView).setTypeface(lightFont);
        }

    }

    public void bindSpannedText(String text, int position, ForegroundColorSpan span) {
        setSpannedText(text, position, span);
    }

    /**
     * Position 0 colours the "1", and any other position colours the "2". For example, "Mode"
     * (length 4) becomes "Mode 1|2", so the one-character span covers index 5 or index 7.
     */
    public void setSpannedText(String text, int position, ForegroundColorSpan span) {
        Spannable buttonText = new SpannableString(text + " 1|2");
        int spacing = text.length() + (position == 0 ? 1 : 3);
        buttonText.setSpan(
                span,
                spacing,
                spacing + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ((RippleView2) buttonView).setText(buttonText);
        } else {
            ((Button) buttonView).setText(buttonText);
        }
    }
}
