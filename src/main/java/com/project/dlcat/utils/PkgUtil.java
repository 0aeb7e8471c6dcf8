package com.project.dlcat.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PkgUtil {

    /**
     * versionCode of the installed app, 0 if it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // Looks up this app's own package, so the 0 fallback is only a guard.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
