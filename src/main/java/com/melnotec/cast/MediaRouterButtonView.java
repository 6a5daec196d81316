/*
 * Wraps a ThemedMediaRouteButton inflated from a layout and gives it the theme's cast icon, tinted
 * one colour normally and another when checked. Touches on the wrapper are passed to the inner
 * button as a click. Route selection is logged as an event before the button's activation is
 * updated.
 */
package com.melnotec.cast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.melnotec.R;

import app.util.LiquidApplication;
import app.util.MediaRepository;

public class MediaRouterButtonView extends LinearLayout {

    private final ThemedMediaRouteButton mMediaRouteButton;

    public MediaRouterButtonView(Context context) {
        this(context, null);
    }

    public MediaRouterButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MediaRouterButtonView);
        // Attribute indices follow the order of R.styleable.MediaRouterButtonView: index 1 is the
        // normal tint and index 0 the pressed tint. Both default to white.
        final int tintColor = a.getColor(1, Color.WHITE);
        final int tintPressedColor = a.getColor(0, Color.WHITE);
        a.recycle();
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // The inflated layout's first child must be the ThemedMediaRouteButton, because it is
            // read back with getChildAt(0).
            inflater.inflate(R.layout.media_router_button_view, this, true);
        }
        Bitmap cast_bitmap = MediaRepository.getInstance().themeManager.castIcon;
        // One BitmapDrawable serves both states; only the tint differs between them.
        Drawable mCastRemoteDrawable = new BitmapDrawable(getResources(), cast_bitmap);
        mMediaRouteButton = (ThemedMediaRouteButton) getChildAt(0);
        mMediaRouteButton.setRemoteIndicatorDrawable(
                                new PressedEffectStateListDrawable(mCastRemoteDrawable,
                        tintColor, tintPressedColor));
    }

    public ThemedMediaRouteButton getMediaRouteButton() {
        return mMediaRouteButton;
    }

    public void onRouteSelected(boolean selected) {
        LiquidApplication.logEventSafe("UI", "UiEvent", "chromecast started");
        mMediaRouteButton.activateButton(selected);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch event delivered here calls performClick on the inner button; returning false
        // leaves the event unconsumed.
        mMediaRouteButton.performClick();
        return false;
    }

    /**
     * StateListDrawable whose two entries share one drawable and which recolours it on every state
     * change: the pressed tint while state_checked is present, and the normal tint otherwise.
     */
    private static class PressedEffectStateListDrawable extends StateListDrawable {
        private final int tintColor;
        private final int tintPressedColor;

        PressedEffectStateListDrawable(Drawable drawable, int tintColor, int tintPressedColor) {
            this.tintColor = tintColor;
            this.tintPressedColor = tintPressedColor;

            // The checked entry is added first because StateListDrawable uses the first entry that
            // matches; the empty set matches any state.
            addState(new int[]{android.R.attr.state_checked}, drawable);
            addState(new int[]{}, drawable);
        }

        @Override
        protected boolean onStateChange(int[] states) {
            boolean pressed = false;
            for (int state : states) {
                if (state == android.R.attr.state_checked) {
                    pressed = true;
                    break;
                }
            }

            // SRC_IN replaces the icon's colours with the tint and keeps its alpha shape.
            if (pressed) super.setColorFilter(tintPressedColor, PorterDuff.Mode.SRC_IN);
            else super.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            // Reporting stateful lets state changes reach onStateChange, so the tint follows them.
            return true;
        }
    }

}
