package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstallSource {
    /**
     * Never throws. Returns "null.packageManager" when there is no PackageManager and
     * "exception.packageManager" when the lookup throws.
     */
    public String getInstallerPackage(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String installer;
            if (packageManager != null) {
                return packageManager.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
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
