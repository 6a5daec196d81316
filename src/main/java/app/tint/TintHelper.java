/*
 * Shifts colours that match the theme's base colour toward the theme's tint colour by a factor
 * that grows with distance. The enabled flag, both colours and the screen density are read once in
 * the constructor; applyTint checks the flag and the match, and tint blends using the factor from
 * scaleFor.
 */
package app.tint;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;
import com.melnotec.R;
import app.settings.SettingsReader;
import app.theme.ThemeUtils;

public class TintHelper {
    private final boolean enabled;
    private final int tintColor;
    private final int baseColor;
    private final float density;

    public TintHelper(Context context) {
        enabled = SettingsReader.readBoolean(context, R.attr.tintEnabled, false);
        tintColor = ThemeUtils.resolveAttr(context, R.attr.tintColor, 0);
        baseColor = ThemeUtils.resolveAttr(context, R.attr.baseColor, 0);
        density = context.getResources().getDisplayMetrics().density;
    }


    /**
     * Alpha is forced opaque only on the input, so a baseColor attribute with alpha below 0xFF
     * never matches.
     */
    private boolean matchesTarget(int color) {
        return ColorUtils.setAlphaComponent(color, 0xFF) == baseColor;
    }

    // Logarithmic blend factor, capped at 1
    public float scaleFor(float distanceCm) {
        if (density <= 0 || distanceCm <= 0) return 0f;
        // Raw value is 4.5·ln(1 + distance/density) + 2, read as a percentage: density 2 and
        // distance 2 give about 5.1, so 0.051. The cap at 1 takes ln1p of about 21.8 or more.
        float raw = 4.5f * (float) Math.log1p(distanceCm / density) + 2f;
        return Math.min(raw / 100f, 1f);
    }

    public int tint(int baseColor, float distanceCm) {
        float intensity = scaleFor(distanceCm);
        int alpha = Color.alpha(baseColor);
        // Blends the opaque colour with tintColor at the given intensity, then restores the
        // original alpha.
        int rgb = ColorUtils.setAlphaComponent(ThemeUtils.blendColor(ColorUtils.setAlphaComponent(baseColor, 0xFF), tintColor, intensity), alpha);
        return rgb;
    }

    public int applyTint(int color, float distance) {
        if (!enabled || !matchesTarget(color)) return color;
        return tint(color, distance);
    }

    public boolean isEnabled() { return enabled; }
}
