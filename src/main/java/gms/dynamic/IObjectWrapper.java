/*
 * Binder interface for wrapping objects under one fixed descriptor string. asInterface gives
 * callers an IObjectWrapper: the local object when the binder lives in this process, otherwise a
 * Proxy around the binder. Stub and Proxy register the same descriptor, so a local lookup succeeds
 * only when both match.
 */
package gms.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.RecentlyNonNull;

import ipc.BaseProxy;
import ipc.BaseStub;

public interface IObjectWrapper extends IInterface {
   public static class Stub extends BaseStub implements IObjectWrapper {
      @RecentlyNonNull
      public static IObjectWrapper asInterface(@RecentlyNonNull IBinder binder) {
         // A null binder yields null.
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            return (IObjectWrapper)(localInterface instanceof IObjectWrapper ? (IObjectWrapper)localInterface : new Proxy(binder));
         }
      }

      public Stub() {
         super("com.google.android.gms.dynamic.IObjectWrapper");
      }

      public static final class Proxy extends BaseProxy implements IObjectWrapper {
         Proxy(IBinder binder) {
            super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
         }
      }
   }
}
