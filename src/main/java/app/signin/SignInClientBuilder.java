/*
 * Creates the sign-in service client for the public API from the options it is given.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import client.SignInServiceClient;
import common.ClientConfig;

final class SignInClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {
  @Override
  public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, ClientConfig clientSettings, Object optionsObj, com.google.android.gms.common.api.d_2.a_2 callbacks, com.google.android.gms.common.api.d_2.b_2 connectionFailedListener) {
    SignInOptions options = (SignInOptions) optionsObj;
    // Null options become SignInOptions.DEFAULT, so the client never gets null options. Any other
    // non-SignInOptions object fails the cast above.
    if (options == null) {
      options = SignInOptions.DEFAULT;
    }
    // Passes true here, where the internal builder passes false.
    return new SignInServiceClient(context, looper, true, clientSettings, options, callbacks, connectionFailedListener);
  }
}
