/*
 * Draws a slide-to-confirm control: a rounded grey track with hint text, and a colored bar from
 * the left edge that ends in an arrow; after success it draws a fully colored track with success
 * text. Touches move transX, and once transX reaches width minus height the view marks success,
 * tells the OnScrollEndListener and ignores further drags until reset. Releasing short of the end
 * animates transX back to zero with a ValueAnimator, which touch-down and reset cancel.
 */
package com.obdevex.kids.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

public class SwipeButton extends View {

    /**
     * 箭头图像距离背景边缘的距离
     */
    private int arrowDrawableMargin;
    private Drawable arrowDrawable;
    private PaintDrawable bgDrawable;
    private PaintDrawable progressDrawable;

    private String hintText;
    private String successText;
    private int hintColor = Color.rgb(153, 153, 153);
    private int successColor = Color.WHITE;

    private Paint textPaint;
    /**
     * The text height is measured once from textPaint; onDraw lowers the baseline by a third of it
     * to center the text vertically.
     */
    private float fontHeight;

    /**
     * 是否成功
     */
    private boolean isSuccess;
    /**
     * 水平滑动的距离
     */
    private int transX;
    private float touchDownX;

    private ValueAnimator valueAnimator;
    private OnScrollEndListener listener;

    public SwipeButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void init(Context context) {
        arrowDrawable = ContextCompat.getDrawable(context, R.drawable.swipe_button_arrow);
        bgDrawable = new PaintDrawable(Color.rgb(235, 235, 235));
        progressDrawable = new PaintDrawable(ContextCompat.getColor(context, R.color.swipe_btn));
        hintText = "按住滑块，拖动到右边";
        successText = "验证通过";
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dip2px(context, 16));
        fontHeight = DensityUtil.getFontHeight(textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bgDrawable.setBounds(0, 0, w, h);
        // A radius of half the height gives both shapes fully round ends.
        bgDrawable.setCornerRadius(h / 2f);
        progressDrawable.setCornerRadius(h / 2f);
        // This centers the arrow vertically and also insets it by the same amount from the right
        // end of the bar; for example, a height of 120 and a 48px arrow give 36.
        arrowDrawableMargin = (h - arrowDrawable.getIntrinsicHeight()) / 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        if (!isSuccess) {
            bgDrawable.draw(canvas);
            textPaint.setColor(hintColor);
            canvas.drawText(hintText, width / 2, height / 2 + fontHeight / 3f, textPaint);


            // At rest (transX 0) the bar is one height wide, so it doubles as the thumb. For
            // example, width 600, height 120 and transX 200 give len 320, and the arrow starts at
            // 320 - 48 - 36 = 236.
            int len = Math.min(transX + height, width);
            progressDrawable.setBounds(0, 0, len, height);
            progressDrawable.draw(canvas);

            int h = arrowDrawable.getIntrinsicHeight();
            int left = len - h - arrowDrawableMargin;
            arrowDrawable.setBounds(left, arrowDrawableMargin, left + h, arrowDrawableMargin + h);
            arrowDrawable.draw(canvas);

        }else {
            progressDrawable.setBounds(0, 0, width, height);
            progressDrawable.draw(canvas);

            textPaint.setColor(successColor);
            canvas.drawText(successText, width / 2, height / 2 + fontHeight / 3f, textPaint);
        }
    }

    /**
     * Returns the view to the hint state and allows dragging again, which success otherwise
     * blocks.
     */
    public void reset(){
        if (valueAnimator != null && valueAnimator.isRunning()){
            valueAnimator.cancel();
        }
        transX = 0;
        isSuccess = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (!isEnabled()){
            result = super.onTouchEvent(event);
        }else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    // A touch-down is refused when the view has already succeeded or the touch is
                    // more than twice the height away from transX. For example, with height 120
                    // and transX 0, a touch at x 300 is rejected. Returning false means the rest
                    // of that gesture does not reach this view.
                    if (isSuccess || Math.abs(transX - touchDownX) > getHeight() * 2) {
                        result = false;
                    } else {
                        if (valueAnimator != null && valueAnimator.isRunning()){
                            valueAnimator.cancel();
                            // Shifting the down point by transX keeps the bar where the animation
                            // left it, because MOVE computes transX from this point.
                            touchDownX -= transX;
                        }
                        result = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (!isSuccess) {
                        // Short of success, the bar slides back to the start.
                        animate(transX, 0);
                    }
                    result = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isSuccess) {
                        // Success holds until reset, and the listener has been told once.
                        result = true;
                        break;
                    }
                    transX = (int) (event.getX() - touchDownX);
                    // Success is reached when transX plus the height reaches the width.
                    isSuccess = transX >= getWidth() - getHeight();
                    invalidate();

                    if (isSuccess && listener != null) {
                        listener.scrollEndSuccess();
                    }
                    result = true;
                    break;
                default:
                    result = true;
                    break;
            }
        }

        return result;
    }

    private void animate(int from, int to) {
        // The duration scales with distance, so a full width takes 1000 ms and 240px on a 600px
        // view takes 400 ms.
        int time = 1000 * Math.abs(from - to) / getWidth();
        // The animator is kept in the field so that reset and a new touch-down can cancel it
        // mid-run.
        valueAnimator = new ValueAnimator().setDuration(time);
        valueAnimator.setIntValues(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                transX = (int) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }


    public interface OnScrollEndListener {
        void scrollEndSuccess();
    }

    public void setOnScrollEndListener(OnScrollEndListener listener) {
        this.listener = listener;
    }
}
