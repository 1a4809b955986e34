package com.obdevex.kids.utils;

import android.content.Context;
import android.graphics.Paint;

/**
 * Converts dp to pixels and measures text drawn with a Paint.
 */
public class DensityUtil {

    /**
     * dp to pixels for the context's display, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Height of one line of text for the paint's current text size (descent minus ascent).
     */
    public static float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Width of text drawn with this paint.
     */
    public static float getFontlength(Paint paint, String text) {
        return paint.measureText(text);
    }
}
