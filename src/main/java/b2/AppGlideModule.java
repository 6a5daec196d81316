package b2;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

public abstract class AppGlideModule extends LibraryGlideModule {
   /**
    * Does nothing unless overridden. isManifestParsingEnabled() reports true by default.
    */
   public void applyOptions(Context context, GlideBuilder config) {
   }

   public boolean isManifestParsingEnabled() {
      return true;
   }
}
