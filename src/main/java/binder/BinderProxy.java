/*
 * Wraps an IBinder as an IInterface whose asBinder returns it; the name argument is never stored.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;

@SuppressWarnings("unused")
public class BinderProxy implements IInterface {
   private final IBinder binder;

   protected BinderProxy(IBinder binder, String name) {
      this.binder = binder;
   }

   @Override
   public IBinder asBinder() {
      return this.binder;
   }
}
