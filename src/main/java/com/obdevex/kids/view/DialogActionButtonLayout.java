/*
 * Lays out dialog buttons in a row and draws a line across the top plus vertical separators
 * between them. The separators are spaced as if every child had equal width, whatever width the
 * children actually have.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obdevex.kids.R;

public class DialogActionButtonLayout extends LinearLayout {

    private Paint paint;


    public DialogActionButtonLayout(Context context) {
        this(context, null);
    }

    public DialogActionButtonLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogActionButtonLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1F);
        paint.setColor(ContextCompat.getColor(context, R.color.dividerColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        // 上面的线
        canvas.drawLine(0, 0.5f, width, 0.5f, paint);
        final int childCount = getChildCount();
        // Returning here also avoids dividing by zero below.
        if (childCount == 0) {
            return;
        }
        // Integer division: a width of 301 px with 3 children gives 100, so the separators land at
        // x 100 and 200.
        final int childWidth = width / childCount;
        for (int i = 1; i < childCount; i++) {
            final int x = i * childWidth;
            canvas.drawLine(x, 0, x, height, paint);
        }
    }
}
