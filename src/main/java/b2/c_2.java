package b2;

import android.content.Context;

import com.bumptech.glide.Registry;

public abstract class c_2 {
   /**
    * Does nothing unless a subclass overrides it with registry work.
    */
   public void a(Context context, com.bumptech.glide.Glide glide, Registry registry) {
   }
}
