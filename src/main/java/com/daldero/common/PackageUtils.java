/*
 * Reports whether a package is installed: it asks the package manager for the package's info and
 * treats NameNotFoundException as not installed.
 */
package com.daldero.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    public static boolean isPackageInstalled(Context context, String packagename) {
        boolean result = true;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }
}
