/*
 * Wraps one Context to answer permission and package queries through PackageManager, AppOpsManager
 * and the Binder calling identity. Each method makes a fresh platform call and stores nothing
 * beyond the context.
 */
package security.permission;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import androidx.annotation.RecentlyNonNull;

import java.util.Objects;

import y3.SdkVersions;

public class PermissionChecker {
    private final Context context;

    public PermissionChecker(@RecentlyNonNull Context context) {
        this.context = context;
    }

    public int checkSelfPermission(@RecentlyNonNull String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. Outside an incoming IPC,
        // only this app's own grants are checked.
        return context.checkCallingOrSelfPermission(permission);
    }

    public int checkPackagePermission(@RecentlyNonNull String permission,
                                 @RecentlyNonNull String pkgName) {
        PackageManager pm = context.getPackageManager();
        // Checks another installed package's grant, not the caller's.
        return pm.checkPermission(permission, pkgName);
    }

    @RecentlyNonNull
    public ApplicationInfo getAppInfo(@RecentlyNonNull String pkgName, int flags)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationInfo(pkgName, flags);
    }

    @RecentlyNonNull
    public CharSequence getAppLabel(@RecentlyNonNull String pkgName)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(
                pm.getApplicationInfo(pkgName, 0));
    }

    @RecentlyNonNull
    public PackageInfo getPackageInfo2(@RecentlyNonNull String pkgName, int flags)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        return pm.getPackageInfo(pkgName, flags);
    }

    /**
     * When the caller is this app's own uid, the cached self-check is used. Otherwise, from
     * Android O, the caller's uid is resolved to a package name and checked.
     */
    public boolean isCallerInstantApp() {
        if (Binder.getCallingUid() == Process.myUid()) {
            return InstantAppChecker.isInstantApp2(context);
        } else if (SdkVersions.isAtLeastO()) {
            String callerName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            // A uid with no package name counts as not an instant app. Before Android O, foreign
            // callers are always reported as not instant.
            return callerName != null && context.getPackageManager().isInstantApp(callerName);
        } else {
            return false;
        }
    }

    @TargetApi(19)
    public final boolean isPackageOfUid(int uid, @RecentlyNonNull String pkgName) {
        // AppOpsManager.checkPackage throws SecurityException when the package does not belong to
        // the uid, which maps to false. A missing app-ops service throws NullPointerException with
        // the given message.
        if (SdkVersions.isAtLeastKitKat()) {
            try {
                ((AppOpsManager)Objects.requireNonNull(context.getSystemService("appops"),
                        "context.getSystemService(Context.APP_OPS_SERVICE) is null")).checkPackage(uid, pkgName);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        } else {
            // Before KitKat, a linear search over the packages sharing the uid. A null name or a
            // uid with no packages gives false.
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (pkgName != null && packageNames != null) {
                for (int index = 0; index < packageNames.length; ++index) {
                    if (pkgName.equals(packageNames[index])) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

}
