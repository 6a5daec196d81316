package com.melnotec.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An expand indicator: state 0 shows the icon as it is, state 1 turns it half a turn. The image
 * level follows the state, so a level-list drawable can show its own icon for each.
 */
@SuppressLint("AppCompatCustomView")
public class IconImageView extends ImageView {
    private int state;

    public IconImageView(Context context) {
        super(context);
    }

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(int state) {
        // A recycled row sets its state on every bind; only a change is animated.
        if (this.state == state)
            return;
        this.state = state;
        setImageLevel(state);
        animate().rotation(state * 180f).setDuration(200).start();
    }
}
