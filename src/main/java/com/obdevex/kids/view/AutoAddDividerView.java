/*
 * Stacks its children vertically and draws a 1 px white line between each pair of neighbouring
 * children, with none above the first child or below the last.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * <pre>
 *     desc   : 用于自动绘制分割线
 * </pre>
 */

public class AutoAddDividerView extends LinearLayout{

    private final Paint paint;

    public AutoAddDividerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1F);
        paint.setColor(0xffffffff);
        // LinearLayout skips onDraw by default, so without this call no lines would appear.
        setWillNotDraw(false);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = getChildCount();
        for (int i = 1; i < count; i++) {
            final View child = getChildAt(i);
            // Subtracting half a pixel centres the 1 px stroke on the boundary just above child i.
            final float y = child.getTop() - 0.5F;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
