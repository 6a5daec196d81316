package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.melnotec.R;
import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeOverlay {
   private static final int[] themeAttrs = new int[] {android.R.attr.theme, androidx.appcompat.R.attr.theme};
   private static final int[] styleAttrs = new int[] {R.attr.materialThemeOverlay};

   /**
    * Index 0 is android:theme and index 1 the appcompat theme attribute, in themeAttrs
    * order. android:theme wins, and 0 means neither is set.
    */
   private static int resolveThemeResId(Context context, AttributeSet attributeSet) {
      TypedArray a = context.obtainStyledAttributes(attributeSet, themeAttrs);

      int androidTheme = a.getResourceId(0, 0);
      int appcompatTheme = a.getResourceId(1, 0);

      // Values must be read before recycle, since the array is reused afterwards.
      a.recycle();

      if (androidTheme == 0) {
         return appcompatTheme;
      }

      return androidTheme;
   }

   private static int resolveStyleResId(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
      TypedArray a = context.obtainStyledAttributes(attributeSet, styleAttrs, defStyleAttr, defStyleRes);

      int styleResId = a.getResourceId(0, 0);

      a.recycle();

      return styleResId;
   }

   /**
    * Wraps the context with the style resolved from the attributes, unless it already uses that style,
    * and applies the theme attribute on top of it.
    */
   public static Context wrapWithStyle(Context base, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      int styleResId = ThemeOverlay.resolveStyleResId(base, attrs, defStyleAttr, defStyleRes);

      // Skipping an identical style keeps repeated calls from stacking equal ContextThemeWrapper
      // wrappers.
      boolean insideOfOriginalTheme = base instanceof ContextThemeWrapper && ((ContextThemeWrapper)base).getThemeResId() == styleResId;

      // With no style resolved, base is returned and the theme attribute is not applied.
      if (styleResId != 0 && !insideOfOriginalTheme) {
         Context contextWithStyle = new ContextThemeWrapper(base, styleResId);

         int themeId = ThemeOverlay.resolveThemeResId(base, attrs);

         if (themeId != 0) {
            // Applying with force=true lets the theme attribute override values set by the style.
            contextWithStyle.getTheme().applyStyle(themeId, true);
         }

         return contextWithStyle;
      }

      return base;
   }
}
