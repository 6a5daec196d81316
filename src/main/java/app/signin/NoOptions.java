/*
 * Option type for the internal sign-in builder; its equals, hashCode and emptyBundle each throw
 * NoSuchMethodError.
 */
package app.signin;

import android.os.Bundle;

public final class NoOptions implements com.google.android.gms.common.api.a_2.d_2 {
  @Override
  public final boolean equals(Object obj) {
    throw new NoSuchMethodError();
  }

  @Override
  public final int hashCode() {
    throw new NoSuchMethodError();
  }

  public static Bundle emptyBundle() {
    throw new NoSuchMethodError();
  }
}
