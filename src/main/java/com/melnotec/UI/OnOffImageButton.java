/*
 * Image button that switches between an on and an off bitmap with a short pop: the view scales up
 * to 1.4, the bitmap is swapped at the peak, and it scales back to 1. Two ObjectAnimators drive
 * the scale by property name through the @Keep setters, and the matching getters supply the start
 * value whenever only an end value is set. The end listener of the scale-up starts the scale-down,
 * so the two run in that order.
 */
package com.melnotec.UI;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageButton;

public class OnOffImageButton extends AppCompatImageButton {
    private ValueAnimator scaleUpAnimator;
    private ValueAnimator scaleDownAnimator;

    public OnOffImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimators();
    }

    private float scaleUpProgress = 1f;
    private float scaleDownProgress = 1f;
    private boolean state;
    private Bitmap onBitmap;
    private Bitmap offBitmap;

    private void initAnimators() {
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        // Built with placeholder values 1 to 1; setStateAnimated and the end listener replace them
        // with a single end value before each start, 150 ms each.
        scaleUpAnimator = ObjectAnimator.ofFloat(this, "animationScaleUpProgress", 1f, 1f)
                .setDuration(150);
        scaleUpAnimator.setInterpolator(interpolator);

        scaleDownAnimator = ObjectAnimator.ofFloat(this, "animationScaleDownProgress", 1f, 1f)
                .setDuration(150);
        scaleDownAnimator.setInterpolator(interpolator);
    }

    private void startScaleUp() {
        // Listeners are cleared before a new one is added, so repeated toggles do not stack end
        // callbacks.
        if(scaleUpAnimator!=null)
            scaleUpAnimator.removeAllListeners();
        if(scaleDownAnimator!=null)
            scaleDownAnimator.removeAllListeners();
        if(scaleDownAnimator!=null) {
            scaleUpAnimator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    scaleUpAnimator.setFloatValues(1);
                    scaleUpProgress = 1f;
                    // The getter now reports 1.4, so the scale-down animator, given only the end
                    // value 1, shrinks the view from 1.4 back to 1.
                    scaleDownProgress = 1.4f;
                    // The on bitmap is shown only when state is on and it differs from the off
                    // bitmap; otherwise the off bitmap is shown.
                    setImageBitmap(state && onBitmap != offBitmap ? onBitmap : offBitmap);
                    scaleDownAnimator.setFloatValues(1);
                    scaleDownAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            scaleUpAnimator.start();
        }
    }

    public float getAnimationScaleDownProgress() {
        return scaleDownProgress;
    }

    public float getAnimationScaleUpProgress() {
        return scaleUpProgress;
    }

    public boolean getState() {
        return state;
    }

    public void setStateAnimated(boolean newState) {
        // An unchanged state does nothing, so repeating a value starts no animation.
        if (state != newState) {
            state = newState;
            scaleUpAnimator.setFloatValues(1.4f);
            startScaleUp();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the listeners removed, a pop still running at detach neither swaps the bitmap nor
        // starts the scale-down.
        if(scaleUpAnimator!=null)
            scaleUpAnimator.removeAllListeners();
        if(scaleDownAnimator!=null)
            scaleDownAnimator.removeAllListeners();
    }

    @Keep
    public void setAnimationScaleDownProgress(float progress) {
        scaleDownProgress = progress;
        setScaleX(scaleDownProgress);
        setScaleY(scaleDownProgress);
    }

    @Keep
    public void setAnimationScaleUpProgress(float progress) {
        scaleUpProgress = progress;
        setScaleX(scaleUpProgress);
        setScaleY(scaleUpProgress);
    }

    /**
     * Sets state and bitmap at once, with no animation.
     */
    public void setInitialState(boolean initialState) {
        state = initialState;
        setImageBitmap(initialState ? onBitmap : offBitmap);
    }

    public void setOffBitmap(Bitmap bitmap) {
        offBitmap = bitmap;
    }

    public void setOnBitmap(Bitmap bitmap) {
        onBitmap = bitmap;
    }

    /**
     * Changes only the stored state; the image stays until the next animated or initial update.
     */
    public void setState(boolean newState) {
        state = newState;
    }
}
