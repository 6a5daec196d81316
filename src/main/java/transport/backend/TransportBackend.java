/*
 * Contract for a backend that maps one EncodedEvent to another and sends a d_2 request, returning
 * a BackendResponse.
 */
package transport.backend;

import com.google.android.datatransport.runtime.backends.BackendResponse;
import com.google.android.datatransport.runtime.backends.d_2;

import z2.EncodedEvent;

public interface TransportBackend {
  BackendResponse send(d_2 request);

  EncodedEvent transform(EncodedEvent encodedEvent);
}
