/*
 * Counter bubble driven only by setMessageCount. Every constructor styles the view through init,
 * which ends by setting the count to 0, so a new badge starts hidden until a positive count
 * arrives.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.obdevex.kids.R;

/**
 * Small round unread-message counter. It is hidden while the count is 0 (or less) and shows the
 * number otherwise. A background given in the layout is kept; without one it is a filled circle.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        // Passing null attrs gives badges created in code the same styling as those inflated from
        // a layout.
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The super constructor has already applied any background from the layout, so the oval is
        // built only when none was given.
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(ContextCompat.getColor(context, R.color.core_badge_bg));
            setBackground(background);
        }
        setGravity(Gravity.CENTER);
        setTextColor(ContextCompat.getColor(context, R.color.core_badge_text));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // Equal minimum width and height keep a one-digit count round; longer numbers widen the
        // badge.
        int minSize = context.getResources().getDimensionPixelSize(R.dimen.core_badge_size);
        setMinWidth(minSize);
        setMinHeight(minSize);
        setMessageCount(0);
    }

    public void setMessageCount(int count) {
        if (count > 0) {
            setText(String.valueOf(count));
            setVisibility(VISIBLE);
        } else {
            // GONE frees the badge's space in its parent, unlike INVISIBLE.
            setText(null);
            setVisibility(GONE);
        }
    }
}
