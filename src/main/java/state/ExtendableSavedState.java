/*
 * Parcelable saved state that carries a string-keyed map of Bundles beside the super state.
 * writeToParcel writes the super state, the entry count, the keys as a string array and the
 * Bundles as a typed array. The private Parcel constructor reads them back in that same order, so
 * the two must stay in step.
 */
package state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

/**
 * Saved state that keeps a map of named {@link Bundle}s next to its super state.
 */
public class ExtendableSavedState extends androidx.customview.view.AbsSavedState {

  public final SimpleArrayMap<String, Bundle> states;

  public ExtendableSavedState(Parcelable superState) {
    super(superState);
    this.states = new SimpleArrayMap<>();
  }

  private ExtendableSavedState(Parcel in, final ClassLoader classLoader) {
    super(in, classLoader);
    // The count read first sizes both arrays and the map; with 0 entries the map stays empty.
    final int size = in.readInt();
    final String[] keys = new String[size];
    in.readStringArray(keys);
    final Bundle[] bundles = new Bundle[size];
    in.readTypedArray(bundles, Bundle.CREATOR);

    states = new SimpleArrayMap<>(size);
    for (int i = 0; i < size; i++) {
      states.put(keys[i], bundles[i]);
    }
  }

  @Override
  public String toString() {
    return "ExtendableSavedState{"
        + Integer.toHexString(System.identityHashCode(this))
        + " states="
        + states
        + "}";
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    super.writeToParcel(dest, flags);
    final int size = states.size();
    dest.writeInt(size);

    // Keys and Bundles go into parallel arrays by index, so entry i is rebuilt from keys[i] and
    // bundles[i] on read.
    final String[] keys = new String[size];
    final Bundle[] bundles = new Bundle[size];

    for (int i = 0; i < size; i++) {
      keys[i] = states.keyAt(i);
      bundles[i] = states.valueAt(i);
    }
    dest.writeStringArray(keys);
    dest.writeTypedArray(bundles, 0);
  }

  public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
      new ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel source, ClassLoader loader) {
          return new ExtendableSavedState(source, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
          // The one-argument form passes a null class loader for the super state.
          return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
          return new ExtendableSavedState[size];
        }
      };
}
