package com.obdevex.kids.utils;

import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

public  class OverLayWindowUtils {

    /**
     * 判断弹窗权限
     */

    public static  boolean getAppOps(Context context) {
        boolean result;
        try {
            result = false;
            Object object = context.getSystemService("appops");
            if (object != null) {
                Class<?> localClass = object.getClass();
                Class<?>[] arrayOfClass = new Class[3];
                arrayOfClass[0] = Integer.TYPE;
                arrayOfClass[1] = Integer.TYPE;
                arrayOfClass[2] = String.class;
                Method method = localClass.getMethod("checkOp", arrayOfClass);
                if (method != null) {
                    Object[] arrayOfObject = new Object[3];
                    // 24: system alert window op
                    arrayOfObject[0] = 24;
                    // Outside a binder call, this is the app's own uid.
                    arrayOfObject[1] = Binder.getCallingUid();
                    arrayOfObject[2] = context.getPackageName();
                    int m = (Integer) method.invoke(object, arrayOfObject);
                    result = m == 0;
                }
            }
        } catch (java.lang.Exception e) {
            result = true;
        }
        return result;
    }
}
