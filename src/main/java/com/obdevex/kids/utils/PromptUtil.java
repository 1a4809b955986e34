package com.obdevex.kids.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a string resource or from text.
 */
public class PromptUtil {

    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
