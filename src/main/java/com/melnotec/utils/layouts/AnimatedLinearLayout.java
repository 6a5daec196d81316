/*
 * A LinearLayout whose height follows a float progress value. setAnimationlayerProgress stores the
 * value, which getAnimationlayerProgress returns, and resizes the view to match. setPressed is
 * overridden to do nothing, so press state changes are dropped.
 */
package com.melnotec.utils.layouts;

import android.graphics.Canvas;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

public class AnimatedLinearLayout extends LinearLayout {
    protected AnimatedLinearLayout() {
        super(null);
    }

    private float animationLayerProgress;

    public float getAnimationlayerProgress() {
        return animationLayerProgress;
    }


    private float valueInPixel;

    // Pressed state is deliberately ignored
    @Override
    public void setPressed(boolean val) {}

    public float getValueInPixel() {
        return valueInPixel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
        @Keep
        public void setAnimationlayerProgress(float animationProgress) {
        this.animationLayerProgress = animationProgress;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.getLayoutParams();
        // The progress becomes the height in pixels, truncated toward zero, so 120.7 gives 120.
        // The view must already carry LinearLayout.LayoutParams, or the cast or the field write
        // fails. Passing the params back through setLayoutParams makes the new height take effect.
        layoutParams.height = (int)(animationProgress*1f );

        this.setLayoutParams(layoutParams);
    }



}
