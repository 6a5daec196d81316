/*
 * Returns the installer package name for the running app, using getInstallSourceInfo on Android R
 * and later and getInstallerPackageName before that. A missing PackageManager yields
 * "null.packageManager", and any thrown exception yields "exception.packageManager".
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class InstallSource {
    public String getInstallerPackage(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String installer;
            if (packageManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    return packageManager.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
                }
                return packageManager.getInstallerPackageName(context.getPackageName());
            } else {
                installer = "null.packageManager";
            }
            return installer;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "exception.packageManager";
    }
}
