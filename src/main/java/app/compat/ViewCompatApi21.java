/*
 * Puts direct calls to API level 21 View, TextView and RippleDrawable methods in one class marked
 * TargetApi(21), which ViewSupport calls. Most methods are single delegations; the ancestor walk
 * and the outline provider hold the only logic.
 */
package app.compat;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.TextView;

import app.drawable.OutlineShape;

@TargetApi(21)
class ViewCompatApi21 {
    static Drawable createRippleDrawable(ColorStateList rippleColor) {
        // Null content and mask layers, so the drawable has no layer of its own beneath or
        // bounding the ripple.
        return new RippleDrawable(rippleColor, null, null);
    }

    static boolean isHardwareAccelerated(View view) {
        return view.isHardwareAccelerated();
    }

    // True if any ancestor view group delays its children's pressed state
    static boolean shouldDelayChildPressedState(ViewParent viewParent) {
        // Stops at the first parent that is not a ViewGroup, such as the view root, or at null,
        // since instanceof is false for null.
        while (viewParent instanceof ViewGroup) {
            if (((ViewGroup) viewParent).shouldDelayChildPressedState()) {
                return true;
            }
            viewParent = viewParent.getParent();
        }
        return false;
    }

    static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    static void setOutlineProvider(View view, final OutlineShape shape) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The path is read from the shape each time the outline is computed, so later path
                // changes appear once the outline is recomputed.
                outline.setConvexPath(shape.getPath());
            }
        });
    }

    static void setTextDirection(TextView textView, int textDirection) {
        textView.setTextDirection(textDirection);
    }
}
