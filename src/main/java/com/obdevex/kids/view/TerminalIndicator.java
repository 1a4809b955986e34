/*
 * Draws a position counter such as 3/12 as two white strings: the current number at 16dp on the
 * left, and the total with a leading slash at 14dp, right-aligned to the view's right edge.
 * onMeasure sizes the view from the text. So setData asks for a new layout when the character
 * count of either string changes, and only for a redraw otherwise.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.obdevex.kids.utils.DensityUtil;

public class TerminalIndicator extends View {
    private Paint currentPositionPaint;
    private Paint totalCountPaint;
    private String current = "0";
    private String total = "/0";

    public TerminalIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TerminalIndicator(Context context) {
        this(context, null);
    }

    public TerminalIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        currentPositionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPositionPaint.setTextSize(DensityUtil.dip2px(context, 16));
        currentPositionPaint.setColor(Color.WHITE);

        totalCountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        totalCountPaint.setTextSize(DensityUtil.dip2px(context, 14));
        totalCountPaint.setColor(Color.WHITE);
        totalCountPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setData(int current, int total) {
        String currentTmp = String.valueOf(current);
        String totalTmp = "/" + total;

        // Equal lengths are taken to mean equal width: going from 7/9 to 8/9 only redraws, while
        // 9/9 to 10/10 changes both lengths and remeasures.
        if (currentTmp.length() == this.current.length() && totalTmp.length() == this.total.length()) {
            this.current = currentTmp;
            this.total = totalTmp;
            invalidate();
        } else {
            this.current = currentTmp;
            this.total = totalTmp;
            requestLayout();
        }
    }

    public void setData(int current) {
        String currentTmp = String.valueOf(current);

        if (currentTmp.length() != this.current.length()) {
            this.current = currentTmp;
            requestLayout();
        } else {
            this.current = currentTmp;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Both strings sit on the view's bottom edge as their baseline, and the total's right
        // alignment makes x = width its right end.
        canvas.drawText(current, 0, height, currentPositionPaint);
        canvas.drawText(total, width, height, totalCountPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The preferred width is the two text widths side by side, and the preferred height is the
        // current-number font height, as DensityUtil measures them.
        int suggestWidth = (int) (DensityUtil.getFontlength(currentPositionPaint, current) + DensityUtil.getFontlength(totalCountPaint, total));
        int suggestHeight = (int) DensityUtil.getFontHeight(currentPositionPaint);

        int resultWidth = measureSize(modeWidth, sizeWidth, suggestWidth);
        int resultHeight = measureSize(modeHeight, sizeHeight, suggestHeight);
        setMeasuredDimension(resultWidth, resultHeight);
    }

    /**
     * EXACTLY takes the parent's size, UNSPECIFIED takes the preferred size, and AT_MOST takes the
     * smaller of the two: a preferred 60px under an AT_MOST limit of 40px gives 40px.
     */
    private int measureSize(int mode, int sizeExpect, int sizeActual) {
        int realSize;
        if (mode == MeasureSpec.EXACTLY) {
            realSize = sizeExpect;
        } else {
            realSize = sizeActual;
            if (mode == MeasureSpec.AT_MOST) {
                realSize = Math.min(realSize, sizeExpect);
            }
        }
        return realSize;
    }
}
