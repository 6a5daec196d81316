/*
 * Builds a TransportBackend from the e_2 value passed to create.
 */
package transport.backend;

import com.google.android.datatransport.runtime.backends.e_2;

public interface BackendFactory {
  TransportBackend create(e_2 config);
}
