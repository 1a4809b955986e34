/*
 * Draws seven step-count bars with a label under each and a date/time string centred along the
 * bottom. setData supplies the arrays and the string and triggers a redraw; onSizeChanged derives
 * bar width and maximum bar height from the view size; onDraw scales each count against a
 * 10000-step ceiling and paints the last bar and its label in a highlight colour.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

public class PedometerChart extends View {

    private Paint paint;
    private Paint textPaint;

    private int[] steps;
    private String[] labels;
    private String datetime;

    private int textHeight; // 底部文字区域高度
    private int itemMargin; // 柱子之间的间距
    private int labelMargin; // 标签文字距柱子底部的距离
    private int columnColor;
    private int selectedColor;
    private int labelColor;
    private int datetimeColor;

    private float itemHeight; // 柱子的最大高度
    private float itemWidth;

    public PedometerChart(Context context) {
        this(context, null);
    }

    public PedometerChart(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PedometerChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        textHeight = DensityUtil.dip2px(context, 50);
        itemMargin = DensityUtil.dip2px(context, 5);
        labelMargin = DensityUtil.dip2px(context, 20);
        labelColor = ContextCompat.getColor(context, R.color.darkGray);
        datetimeColor = ContextCompat.getColor(context, R.color.gray);
        columnColor = ContextCompat.getColor(context, R.color.colorPrimary);
        selectedColor = Color.rgb(238, 93, 143);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DensityUtil.dip2px(context, 13));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bars use everything above the bottom text area; e.g. a 300 px view with 100 px of text
        // height allows bars of at most 200 px.
        itemHeight = h-textHeight;
        // Seven bars share the width after six gaps: 720 px with 10 px gaps gives (720-60)/7 ≈
        // 94.3 px each.
        itemWidth = (w-itemMargin*6)/7f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before setData; once steps is set, steps and labels need at least seven
        // entries and datetime must be non-null.
        if(steps != null){
            canvas.save();
            float height;
            for(int i = 0; i < 7; i++){
                height = itemHeight * countToProgress(steps[i]);
                if(i == 6){
                    paint.setColor(selectedColor);
                    textPaint.setColor(selectedColor);
                }else{
                    paint.setColor(columnColor);
                    textPaint.setColor(labelColor);
                }
                // Each bar is drawn at x 0 and grows up from the baseline at itemHeight; the
                // translate below moves the origin one bar plus one gap to the right.
                canvas.drawRect(0, itemHeight-height, itemWidth, itemHeight, paint);
                canvas.drawText(labels[i], itemWidth / 2, itemHeight + labelMargin, textPaint);
                canvas.translate(itemWidth+itemMargin, 0);
            }
            // Restoring undoes the seven translations, so the date text is placed in view
            // coordinates.
            canvas.restore();

            textPaint.setColor(datetimeColor);
            canvas.drawText(datetime, getWidth() / 2, getHeight() - (DensityUtil.getFontHeight(textPaint) / 3f), textPaint);
        }
    }

    public void setData(int[] steps, String[] labels, String datetime){
        this.steps = steps;
        this.labels = labels;
        this.datetime = datetime;
        invalidate();
    }

    private float countToProgress(int count){
        if(count <= 0){
            return 0;
        }else if(count >= 10000){
            return 1;
        }else{
            // Linear between the clamps: 2500 steps gives 0.25, while 12000 gives 1 and negative
            // counts give 0.
            return count/10000f;
        }
    }

}
