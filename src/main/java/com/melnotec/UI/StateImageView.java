/*
 * An ImageView that displays a PulsingDotDrawable coloured with the theme's main and secondary
 * colours. startAnimation starts the drawable, and onSizeChanged keeps the drawable's bounds equal
 * to the view's size.
 */
package com.melnotec.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.util.MediaRepository;

@SuppressLint("AppCompatCustomView")
public class StateImageView extends ImageView {
    private PulsingDotDrawable drawable;

    public StateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupDrawable();
    }

    private void setupDrawable() {
        // Clears the skip-draw flag so onDraw runs for this view.
        setWillNotDraw(false);
        drawable = new PulsingDotDrawable();

        // Colors are read once here, so later changes in themeManager are not picked up.
        drawable.configure(MediaRepository.getInstance().themeManager.mainColor,
                MediaRepository.getInstance().themeManager.secondaryColor,
                100);

        setImageDrawable(drawable);
    }

    /**
     * Requires the constructor to have created the drawable; it only forwards to the drawable's
     * start.
     */
    public void startAnimation() {
        drawable.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Without this the drawable keeps its previous bounds and would not fill a resized view.
        drawable.setBounds(0, 0, width, height);
    }

}
