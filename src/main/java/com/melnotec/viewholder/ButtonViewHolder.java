/*
 * Holds a single button row for a RecyclerView, applying the repository's thin typeface at
 * construction and setting its label from a string resource. Below Lollipop the button view is
 * cast to RippleView2, otherwise to Button.
 */
package com.melnotec.viewholder;

import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView2;
import com.melnotec.R;

import app.util.MediaRepository;

public class ButtonViewHolder extends RecyclerView.ViewHolder {
    public View buttonView;

    public ButtonViewHolder(View itemView) {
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

    /**
     * The id is passed to setText as a string resource id. The SDK check here must stay identical
     * to the constructor's so that both methods cast the view to the same type.
     */
    public void setButtonText(int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ((RippleView2) buttonView).setText(id);
        } else {
            ((Button) buttonView).setText(id);
        }
    }
}
