package b2;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.GlideBuilder;

@Deprecated
public interface GlideModule {
   /**
    * Receives the config. registerComponents later gets the instance and registry.
    */
   void applyOptions(Context context, GlideBuilder config);

   void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry);
}
