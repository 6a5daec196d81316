package b2;

import android.content.Context;

import com.bumptech.glide.e_2;

public abstract class a_2 extends c_2 {
   /**
    * Does nothing unless overridden. c() reports true by default.
    */
   public void b(Context context, e_2 config) {
   }

   public boolean c() {
      return true;
   }
}
