/*
 * Check box that can tint its button from three theme colors. The constructor applies an explicit
 * tint attribute if present and stores whether theme colors are wanted; onAttachedToWindow then
 * applies them only when no tint is set. The theme-based ColorStateList is built lazily on first
 * use and cached per instance, so later theme changes are not picked up.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import app.colors.ColorResources;

import material.PrefKeys;
import material.Styleables;
import material.Styles;

import theme.ThemeOverlay;

import app.theme.ThemeUtils;

/** Check box that can tint its button with colors taken from the theme. */
public class MaterialCheckBox extends AppCompatCheckBox {

  private static final int defaultStyle = Styles.defaultButtonStyle;
  /**
   * Rows are matched in order and a negative value requires the state to be absent; colors[i] in
   * getMaterialThemeColorsTintList pairs with row i.
   */
  private static final int[][] enabledStateList =
      new int[][] {
        new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  private ColorStateList materialTintList;
  private boolean useMaterialThemeColors;

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, PrefKeys.defaultStyleAttr);
  }

  public MaterialCheckBox(
      Context context, AttributeSet attrs, int defStyleAttr) {
    super(
        ThemeOverlay.wrapWithStyle(context, attrs, defStyleAttr, defaultStyle), attrs, defStyleAttr);

    // Re-read so attributes resolve against the overlay-wrapped context given to super, not the
    // raw argument.
    context = getContext();

    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context,
            attrs,
            Styleables.compoundButton,
            defStyleAttr,
            defaultStyle);

    if (a.hasValue(Styleables.compoundButtonTint)) {
      CompoundButtonCompat.setButtonTintList(
          this, ColorResources.getColorStateList(context, a, Styleables.compoundButtonTint));
    }
    useMaterialThemeColors = a.getBoolean(Styleables.compoundButtonUseMaterialThemeColors, false);
    // Recycling hands the TypedArray back; it must not be read afterwards.
    a.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialTintList == null) {
      int[][] states = enabledStateList;
      int size = states.length;
      int[] colors = new int[size];

      int checkboxColor = ThemeUtils.resolveViewColor(this, PrefKeys.colorChecked);
      int colorControlActivated = ThemeUtils.resolveViewColor(this, PrefKeys.colorBase);
      int colorOnSurface = ThemeUtils.resolveViewColor(this, PrefKeys.colorUnchecked);

      // Blend factors 1.0, 0.54, 0.38 and 0.38 give the two disabled rows the same color.
      colors[0] = ThemeUtils.blendColor(colorControlActivated, checkboxColor, 1.0f);
      colors[1] = ThemeUtils.blendColor(colorControlActivated, colorOnSurface, 0.54f);
      colors[2] = ThemeUtils.blendColor(colorControlActivated, colorOnSurface, 0.38f);
      colors[3] = ThemeUtils.blendColor(colorControlActivated, colorOnSurface, 0.38f);
      materialTintList = new ColorStateList(states, colors);
    }
    return materialTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // An explicit tint from the constructor wins; once theme colors are applied the tint is
    // non-null, so reattaching does not rebuild it.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors) {
      CompoundButtonCompat.setButtonTintList(
          this, getMaterialThemeColorsTintList());
    } else {
      // Clearing to null also drops any tint that came from the layout attribute.
      CompoundButtonCompat.setButtonTintList(this, null);
    }
  }
}
