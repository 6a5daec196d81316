package b2;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

public abstract class a_2 extends c_2 {
   /**
    * Does nothing unless overridden. c() reports true by default.
    */
   public void b(Context context, GlideBuilder config) {
   }

   public boolean c() {
      return true;
   }
}
