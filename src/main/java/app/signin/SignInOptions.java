/*
 * Option type for the public sign-in builder. It exposes one shared DEFAULT instance, built in the
 * static initializer, which that builder falls back to when given null.
 */
package app.signin;

import androidx.annotation.RecentlyNonNull;

import common.EqualityUtils;

public final class SignInOptions implements com.google.android.gms.common.api.a_2.d_2 {
  @RecentlyNonNull public static final SignInOptions DEFAULT;

  static {
    new Builder();
    // DEFAULT is created with every flag false and every string and time null.
    DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null);
  }

  public static final class Builder {}

  private SignInOptions(boolean requestProfile, boolean requestEmail, String serverClientId, boolean forceCodeForRefreshToken, String hostedDomain, String accountName, boolean waitForAccessToken, Long expirationTime, Long extraTime) {
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Any object that is not a SignInOptions, including null, compares unequal.
    if (!(obj instanceof SignInOptions)) {
      return false;
    }
    SignInOptions other = (SignInOptions) obj;
    if (EqualityUtils.equal(null, null) && EqualityUtils.equal(null, null) && EqualityUtils.equal(null, null) && EqualityUtils.equal(null, null) && EqualityUtils.equal(null, null)) {
      return true;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // The array holds the same constant values on every call, independent of the instance.
    return EqualityUtils.hashOf(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
  }
}
