/*
 * Hands out one shared PermissionChecker, created lazily on the first call.
 */
package security.permission;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

public class PermissionCheckerProvider {
    private static PermissionCheckerProvider instance = new PermissionCheckerProvider();
    private PermissionChecker checker = null;

    @RecentlyNonNull
    public static PermissionChecker get(@RecentlyNonNull Context appContext) {
        return instance.createChecker(appContext);
    }

    /**
     * Synchronized so concurrent first calls build only one checker. Only the first caller's
     * context is used, and later contexts are ignored.
     */
    private final synchronized PermissionChecker createChecker(Context context) {
        if (checker == null) {
            // The application context is preferred when available, so the long-lived checker does
            // not hold an activity context.
            if (context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }
            checker = new PermissionChecker(context);
        }
        return checker;
    }
}
