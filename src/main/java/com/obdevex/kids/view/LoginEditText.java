/*
 * An underlined single-line text field that paints its own hint. The hint given in layout
 * attributes is moved out of the platform hint into a field during setup, and onDraw draws it with
 * a separate paint whenever the text is empty, next to a one-pixel line along the bottom edge. A
 * text watcher keeps the empty flag current, and setHintt replaces the drawn hint.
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

public class LoginEditText extends AppCompatEditText {

    private Paint paint;
    private Paint hintPaint;
    private boolean showHint;
    private String hintStr;

    public LoginEditText(Context context) {
        this(context, null);
    }

    public LoginEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setFocusableInTouchMode(true);
        // The platform hint is cleared so only the custom-drawn copy appears; with no layout hint,
        // hintStr stays null and no hint is drawn until setHintt is called.
        CharSequence hint = getHint();
        if(null != hint){
            setHint(null);
            hintStr = hint.toString();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(ContextCompat.getColor(context, R.color.dividerColor));

        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setTextSize(DensityUtil.dip2px(context, 14));
        hintPaint.setColor(ContextCompat.getColor(context, R.color.text));

        // Covers text already set before the watcher exists, such as text from layout attributes.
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
                // Recomputed after every edit so onDraw hides the hint once any character is typed
                // and shows it again when the field is emptied.
                showHint = s.length() == 0;
            }
        });
    }

    public void setHintt(int strId){
        setHintt(getContext().getString(strId));
    }

    public void setHintt(String hint){
        hintStr = hint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Height minus one keeps the 1-pixel stroke inside the view bounds.
        int y = getHeight()-1;
        canvas.drawLine(0, y, getWidth(), y, paint);
        if(showHint && hintStr != null){
            // The baseline sits a third of the font height below the vertical centre; e.g. height
            // 100 and font height 30 give 50 + 10 = 60.
            float hintY = getHeight()/2 + DensityUtil.getFontHeight(hintPaint)/3f;
            canvas.drawText(hintStr, getPaddingLeft(), hintY, hintPaint);
        }
    }
}
