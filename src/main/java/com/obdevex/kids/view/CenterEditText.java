/*
 * An EditText with centred single-line text that ellipsizes at the end and draws a 1 px divider
 * along its bottom edge. Any hint given in XML is taken out of the normal hint and drawn by onDraw
 * at the left padding, but only while the text is empty. A TextWatcher keeps showHint in step with
 * the content, and setHintt replaces the drawn hint and triggers a redraw.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

public class CenterEditText extends AppCompatEditText {

    private Paint paint;
    private Paint hintPaint;
    private String hintStr;
    private boolean showHint;

    public CenterEditText(Context context) {
        this(context, null);
    }

    public CenterEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setFocusableInTouchMode(true);
        // The hint is copied and then cleared, so the built-in hint is never drawn on top of the
        // custom one.
        CharSequence hintStr = getHint();
        if (hintStr != null) {
            setHint(null);
            this.hintStr = hintStr.toString();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1F);
        paint.setColor(ContextCompat.getColor(context, R.color.dividerColor));
        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setTextSize(DensityUtil.dip2px(context, 14));
        hintPaint.setColor(ContextCompat.getColor(context,R.color.text));
        // Covers text set before the listener is attached.
        showHint = length() == 0;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showHint = s.length() == 0;
            }
        });
    }

    /**
     * Resolves the string resource and passes it to the String overload, which stores it and
     * redraws.
     */
    public void setHintt(int hintId) {
        setHintt(getContext().getString(hintId));
    }

    public void setHintt(String hintStr) {
        this.hintStr = hintStr;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Placing the line at height minus one keeps the stroke inside the view's bounds.
        final float y = getHeight() - 1f;
        canvas.drawLine(0, y, getWidth(), y, paint);
        if (showHint && hintStr != null) {
            // getHeight() / 2 is integer division. With a height of 100 px and a font height of 30
            // from DensityUtil.getFontHeight, the baseline falls at 50 + 10 = 60 px.
            canvas.drawText(hintStr, getPaddingLeft(), getHeight() / 2 + DensityUtil
                            .getFontHeight(hintPaint) / 3f,
                    hintPaint);
        }
    }
}
