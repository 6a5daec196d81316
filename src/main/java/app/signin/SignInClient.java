/*
 * Adds session clearing and callback registration to the client type it extends.
 */
package app.signin;

import client.SignInCallbacks;

public interface SignInClient extends com.google.android.gms.common.api.a_2.f_2 {
  void clearSession();
  void setSignInCallbacks(SignInCallbacks callbacks);
}
