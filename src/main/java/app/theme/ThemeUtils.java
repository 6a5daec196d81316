package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import attrs.SettingsReader;
import androidx.core.graphics.ColorUtils;

public class ThemeUtils {
    public static int resolveAttr(Context context, int attrResId, int defaultColor) {
        TypedValue tv = SettingsReader.resolveValue(context, attrResId);
        // A null TypedValue means the attribute did not resolve, so defaultColor is used only
        // then; otherwise the raw data word is returned as it is.
        return tv != null ? tv.data : defaultColor;
    }

    public static int resolveColor(Context context, int attrResId, String defaultHex) {
        return SettingsReader.resolveColor(context, attrResId, defaultHex);
    }

    public static int resolveViewColor(View view, int attrResId) {
        return SettingsReader.resolveViewColor(view, attrResId);
    }

    public static int resolveViewAttr(View view, int attrResId, int defaultColor) {
        return resolveAttr(view.getContext(), attrResId, defaultColor);
    }

    /**
     * Note the swapped order: ColorUtils.compositeColors takes the alpha argument first and the color
     * second.
     */
    public static int withAlpha(int color, int alpha) {
        return ColorUtils.compositeColors(alpha, color);
    }

    /**
     * Blends the overlayColor onto the baseColor using the alpha from the overlayColor scaled by the fraction.
     * @param baseColor The background color.
     * @param overlayColor The color to blend on top (should contain the desired alpha).
     * @param fraction A multiplier for the overlay's alpha.
     * @return The blended color.
     */
    public static int blendColor(int baseColor, int overlayColor, float fraction) {
        // The overlay's own alpha is scaled, not replaced. For example, alpha 200 with fraction
        // 0.5 gives 100, and fraction 0 gives 0.
        int alpha = Math.round(Color.alpha(overlayColor) * fraction);
        int adjustedOverlay = ColorUtils.setAlphaComponent(overlayColor, alpha);
        return withAlpha(baseColor, adjustedOverlay);
    }

    /**
     * Resolves two colors from a View's theme and blends them together.
     * @param view The view context to resolve attributes from.
     * @param baseAttr The attribute for the base color (background).
     * @param overlayAttr The attribute for the overlay color (layer on top).
     * @param fraction A multiplier for the overlay's alpha.
     * @return The blended color.
     */
    public static int blendViewColors(View view, int baseAttr, int overlayAttr, float fraction) {
        // Both colors come from the same view's theme, so they follow that view's context.
        int baseColor = resolveViewColor(view, baseAttr);
        int overlayColor = resolveViewColor(view, overlayAttr);
        return blendColor(baseColor, overlayColor, fraction);
    }
}
