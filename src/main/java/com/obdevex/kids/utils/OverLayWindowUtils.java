/*
 * Checks whether the app may draw overlay windows by calling AppOpsManager.checkOp through
 * reflection.
 */
package com.obdevex.kids.utils;

import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

public  class OverLayWindowUtils {

    /**
     * 判断弹窗权限
     */

    public static  boolean hasOverlayPermission(Context context) {
        boolean result;
        try {
            result = false;
            // A null service leaves the result false.
            Object appOps = context.getSystemService("appops");
            if (appOps != null) {
                Class<?> appOpsClass = appOps.getClass();
                Class<?>[] paramTypes = new Class[3];
                paramTypes[0] = Integer.TYPE;
                paramTypes[1] = Integer.TYPE;
                paramTypes[2] = String.class;
                Method method = appOpsClass.getMethod("checkOp", paramTypes);
                if (method != null) {
                    Object[] args = new Object[3];
                    // 24: system alert window op
                    args[0] = 24;
                    // Outside a Binder call this is the app's own uid.
                    args[1] = Binder.getCallingUid();
                    args[2] = context.getPackageName();
                    int mode = (Integer) method.invoke(appOps, args);
                    // Only mode 0, allowed, counts as granted; every other mode gives false.
                    result = mode == 0;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing method or a failed call, is treated as granted.
            result = true;
        }
        return result;
    }
}
