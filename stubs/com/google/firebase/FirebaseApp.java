// Stand-in for Firebase's com.google.firebase.FirebaseApp (not served here): the default app of a
// process, made once; nothing is sent anywhere.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    /** Makes the default app on the first call and returns it on every call. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) defaultApp = new FirebaseApp();
        return defaultApp;
    }
}
