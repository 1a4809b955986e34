package com.obdevex.kids.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about other apps on the device.
 */
public class PlatformUtil {

    /**
     * True when a package with this name is installed.
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
