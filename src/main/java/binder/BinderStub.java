/*
 * Binder base that registers itself under a descriptor name and checks that descriptor on
 * app-level calls. Transactions it does not handle go to handleTransact.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

@SuppressWarnings("unused")
public class BinderStub extends Binder implements IInterface {
   protected BinderStub(String name) {
      this.attachInterface(this, name);
   }

   @Override
   public boolean onTransact(int i, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean handled;
      // Codes above 16777215 (0xFFFFFF, Binder's last user call code) go to Binder's own handling.
      // Lower codes must carry this stub's interface token, and enforceInterface throws on a
      // mismatch.
      if (i > 16777215) {
         handled = super.onTransact(i, data, reply, flags);
      } else {
         data.enforceInterface(getInterfaceDescriptor());
         handled = false;
      }

      if (handled) {
         return true;
      }

      // System codes that Binder did not handle also reach handleTransact.
      return handleTransact(i, data, reply, flags);
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   /**
    * @return the result can be used as return result of {@link android.os.Binder#onTransact(int, Parcel, Parcel, int)}.
    */
   protected boolean handleTransact(int i, Parcel data, Parcel reply, int flags) {
      throw null;
   }
}
