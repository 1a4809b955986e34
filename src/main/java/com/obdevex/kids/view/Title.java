package com.obdevex.kids.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevex.kids.R;

/**
 * The screens' title bar: centred title text with an optional image button on each side. Both
 * buttons start hidden and appear when set. A background given in the layout is kept; without
 * one the bar uses the primary colour.
 */
public class Title extends RelativeLayout {

    private TextView titleText;
    private ImageView leftButton;
    private ImageView rightButton;

    public Title(Context context) {
        this(context, null);
    }

    public Title(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Title(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
        titleText = (TextView) findViewById(R.id.title_bar_text);
        leftButton = (ImageView) findViewById(R.id.title_bar_left);
        rightButton = (ImageView) findViewById(R.id.title_bar_right);
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.core_title_height));
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Shows the left button with this drawable; clicks go to listener.
     */
    public void setLeftButton(int drawableId, View.OnClickListener listener) {
        leftButton.setImageResource(drawableId);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(VISIBLE);
    }

    /**
     * Shows the right button with this drawable; clicks go to listener.
     */
    public void setRightButton(int drawableId, View.OnClickListener listener) {
        rightButton.setImageResource(drawableId);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(VISIBLE);
    }

    public void setRightButtonVisiable(boolean visible) {
        rightButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Clears the title and hides both buttons, dropping their listeners.
     */
    public void reset() {
        titleText.setText(null);
        leftButton.setImageDrawable(null);
        leftButton.setOnClickListener(null);
        leftButton.setVisibility(GONE);
        rightButton.setImageDrawable(null);
        rightButton.setOnClickListener(null);
        rightButton.setVisibility(GONE);
    }
}
