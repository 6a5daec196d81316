package b2;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.e_2;

@Deprecated
public interface b_2 {
   /**
    * Receives the config. b later gets the instance and registry.
    */
   void a(Context context, e_2 config);

   void b(Context context, com.bumptech.glide.d_2 glide, Registry registry);
}
