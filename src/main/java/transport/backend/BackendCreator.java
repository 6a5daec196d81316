/*
 * Holds a context and two ProviderSupplier values and passes them, with a backend name, to e_2.a
 * on each newBackend call.
 */
package transport.backend;

import android.content.Context;

import com.google.android.datatransport.runtime.backends.e_2;

import i3.ProviderSupplier;

class BackendCreator {

  private final Context context;
  private final ProviderSupplier wallClock;
  private final ProviderSupplier monotonicClock;

  BackendCreator(Context context, ProviderSupplier wallClock, ProviderSupplier monotonicClock) {
    this.context = context;
    this.wallClock = wallClock;
    this.monotonicClock = monotonicClock;
  }

  e_2 newBackend(String name) {
    return e_2.a(context, wallClock, monotonicClock, name);
  }
}
