package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application's default shared preferences (e.g. "serviceEnabled" of the headphone
 * detector).
 */
public final class PreferencesHelper {
    private PreferencesHelper() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
