/*
 * Base for Glide modules; registerComponents does nothing unless overridden.
 */
package b2;

import android.content.Context;

import com.bumptech.glide.Registry;

public abstract class LibraryGlideModule {
   public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
   }
}
