package b2;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.GlideBuilder;

@Deprecated
public interface b_2 {
   /**
    * Receives the config. b later gets the instance and registry.
    */
   void a(Context context, GlideBuilder config);

   void b(Context context, com.bumptech.glide.Glide glide, Registry registry);
}
