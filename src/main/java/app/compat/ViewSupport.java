/*
 * Gives callers one entry point for view, drawable and text features that differ by platform
 * level. Ripples, bounds insets and outlines branch on SDK_INT 21, using ViewCompatApi21 from that
 * level up and CompatRippleDrawable or plain bounds below it; the other methods delegate to
 * ViewCompatApi21 directly. createRippleDrawable and setRippleColor must be used as a pair on the
 * same device, because the cast in setRippleColor expects the class that createRippleDrawable
 * produced there.
 */
package app.compat;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import app.drawable.CompatRippleDrawable;
import app.drawable.OutlineShape;
import app.graphics.DrawableInsets;

public class ViewSupport {
    public static Drawable createRippleDrawable(ColorStateList rippleColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            return ViewCompatApi21.createRippleDrawable(rippleColor);
        }
        return new CompatRippleDrawable(rippleColor);
    }

    public static boolean isHardwareAccelerated(View view) {
        return ViewCompatApi21.isHardwareAccelerated(view);
    }

    public static boolean shouldDelayChildPressedState(ViewParent viewParent) {
        return ViewCompatApi21.shouldDelayChildPressedState(viewParent);
    }

    public static void setBackground(View view, Drawable background) {
        ViewCompatApi21.setBackground(view, background);
    }

    public static void setBoundsInset(Drawable drawable, int left, int top, int right, int bottom) {
        if (Build.VERSION.SDK_INT >= 21) {
            // Inset on every side by an eighth of the width
            int insetLeft = (right - left) / 8;
            // Example: bounds (0, 0, 80, 40) give an inset of 10 and insets (10, 10, 70, 30); the
            // height never changes the inset.
            DrawableInsets.setInsets(drawable, left + insetLeft, top + insetLeft, right - insetLeft, bottom - insetLeft);
        } else {
            // Below API 21 the full bounds are used with no inset.
            drawable.setBounds(left, top, right, bottom);
        }
    }

    public static void setOutlineProvider(View view, OutlineShape shape) {
        if (Build.VERSION.SDK_INT >= 21) {
            ViewCompatApi21.setOutlineProvider(view, shape);
        }
    }

    public static void setRippleColor(Drawable rippleDrawable, ColorStateList rippleColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            ((RippleDrawable) rippleDrawable).setColor(rippleColor);
        } else {
            ((CompatRippleDrawable) rippleDrawable).setColor(rippleColor);
        }
    }

    public static void setTextDirection(TextView view, int textDirection) {
        ViewCompatApi21.setTextDirection(view, textDirection);
    }
}
