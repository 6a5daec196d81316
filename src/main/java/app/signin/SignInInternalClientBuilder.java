/*
 * Creates the sign-in service client for the internal API, passing false and the bundle from
 * NoOptions.emptyBundle in place of options.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import client.SignInServiceClient;
import common.ClientConfig;

final class SignInInternalClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {
  @Override
  public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, ClientConfig clientSettings, Object optionsObj, com.google.android.gms.common.api.d_2.a_2 callbacks, com.google.android.gms.common.api.d_2.b_2 connectionFailedListener) {
    // A non-null object other than NoOptions fails this cast with ClassCastException, while null
    // passes it.
    NoOptions options = (NoOptions) optionsObj;
    return new SignInServiceClient(context, looper, false, clientSettings, NoOptions.emptyBundle(), callbacks, connectionFailedListener);
  }
}
