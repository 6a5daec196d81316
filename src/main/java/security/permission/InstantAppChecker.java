/*
 * Reports whether the app runs as an instant app and caches the answer in static fields, keyed on
 * the application context. The method is synchronized on the class, so the cache check and the
 * update happen as one step. From Android O the platform PackageManager answers directly. Older
 * versions probe the class loader.
 */
package security.permission;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import y3.SdkVersions;

public class InstantAppChecker {
    private static Context appContext;
    private static Boolean cachedIsInstantApp;

    public static synchronized boolean isInstantApp2(@RecentlyNonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        // the result is cached per application context
        if (appContext != null && cachedIsInstantApp != null && appContext == applicationContext) {
            return cachedIsInstantApp;
        } else {
            // The cache is cleared before recomputing, so it never pairs an old answer with a new
            // context.
            cachedIsInstantApp = null;
            if (SdkVersions.isAtLeastO()) {
                cachedIsInstantApp = applicationContext.getPackageManager().isInstantApp();
            } else {
                // older platforms: an instant app runs with the supervisor runtime on its class path
                try {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    cachedIsInstantApp = Boolean.TRUE;
                } catch (ClassNotFoundException e) {
                    cachedIsInstantApp = Boolean.FALSE;
                }
            }

            // The context is stored only after the answer is set, so the next call with the same
            // application context returns early.
            appContext = applicationContext;
            return cachedIsInstantApp;
        }
    }
}
