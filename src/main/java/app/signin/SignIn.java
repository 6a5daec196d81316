/*
 * Declares the client keys and builders for a public and an internal sign-in API. The public
 * builder takes SignInOptions, while the internal one takes NoOptions.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;

import client.SignInServiceClient;

public final class SignIn {
  /**
   * Each API gets its own key instance, kept private to this class.
   */
  private static final com.google.android.gms.common.api.a_2.g_2<SignInServiceClient> CLIENT_KEY = new com.google.android.gms.common.api.a_2.g_2<>();
  private static final com.google.android.gms.common.api.a_2.g_2<SignInServiceClient> INTERNAL_CLIENT_KEY = new com.google.android.gms.common.api.a_2.g_2<>();
  public static final com.google.android.gms.common.api.a_2.a_3<SignInServiceClient, SignInOptions> CLIENT_BUILDER = new SignInClientBuilder();
  private static final com.google.android.gms.common.api.a_2.a_3<SignInServiceClient, NoOptions> INTERNAL_CLIENT_BUILDER = new SignInInternalClientBuilder();

  // The scopes and APIs are constructed here but not kept.
  static {
    new Scope("profile");
    new Scope("email");
    // Each API object pairs a name with a builder and a key: the public one uses CLIENT_BUILDER
    // with CLIENT_KEY, the internal one the INTERNAL pair.
    new com.google.android.gms.common.api.a_2<>("SignIn.API", CLIENT_BUILDER, CLIENT_KEY);
    new com.google.android.gms.common.api.a_2<>("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
  }
}
