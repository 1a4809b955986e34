/*
 * A vertical LinearLayout with a header on top and one content view below it, where vertical drags
 * slide both up together until only a minimum strip of header is left. On its first usable size
 * change the content is made taller by the amount of header that can be hidden, so it still
 * reaches the bottom when shifted up. dispatchTouchEvent turns each mostly-vertical move into a
 * new translation. When that translation stays between minTransY and 0, onTouchEvent applies it to
 * both views.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.Logger;

public class AdView extends LinearLayout {

    private View headerView;
    private View contentView;

    private float transY;

    private float downX;
    private float downY;
    private float lastY;
    private int minTransY;
    private int minHeight;
    private boolean setupContentViewHeight;
    private boolean positionTop;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable
                .AdView);
        // Without a header layout the header is an empty view. The minimum height is what the
        // header keeps when fully scrolled.
        final int resId = typedArray.getResourceId(R.styleable.AdView_adHeaderLayout, 0);
        minHeight = typedArray.getDimensionPixelSize(R.styleable.AdView_adHeaderMinHeight, 0);
        typedArray.recycle();
        headerView = resId != 0 ? View.inflate(context, resId, null) : new View(context);
        addView(headerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * ViewGroup sends its other addView overloads here, so each child other than the header
     * becomes contentView. If several children are added, the last one wins.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child != headerView) {
            contentView = child;
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The setup runs only once. The flag is set only after both heights are non-zero, so a
        // layout pass with an unmeasured view is retried at the next size change.
        if (!setupContentViewHeight && contentView != null) {
            final int headerViewHeight = headerView.getMeasuredHeight();
            final int contentViewHeight = contentView.getMeasuredHeight();
            if (headerViewHeight == 0 || contentViewHeight == 0) {
                return;
            }
            setupContentViewHeight = true;
            // For example, a header of 300 px, a minimum height of 100 px and content of 800 px
            // give content 1000 px tall and minTransY -200. At full scroll the 100 px strip plus
            // 1000 px of content fill the original 1100 px.
            final int newHeight = headerViewHeight + contentViewHeight - minHeight;

            minTransY = minHeight - headerViewHeight;
            Logger.i("minTransY:" + minTransY);
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = newHeight;
            contentView.setLayoutParams(params);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // lastY holds the previous event's Y, so each move adds only its own delta to the current
        // translation rather than the total since the down event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            lastY = downY;
        } else {
            Logger.i("downX: " + downX);
            Logger.i("ev.getX(): " + ev.getX());
            Logger.i("downY: " + downY);
            Logger.i("ev.getY(): " + ev.getY());
            // A drag counts only when its vertical distance from the down point is larger than its
            // horizontal distance. Otherwise the event goes straight to the children.
            if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                transY = headerView.getTranslationY() + ev.getY() - lastY;
                Logger.i("transY:" + transY);

                // Inside the range the event is consumed here and never reaches the children.
                // Outside it, the header stays where it was and lastY still advances, so a later
                // reverse drag starts from the current finger position.
                if (transY >= minTransY && transY <= 0) {
                    lastY = ev.getY();
                    return onTouchEvent(ev);
                }
            }
            lastY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both views get the same offset, so the content stays directly under the header. transY
        // must have been computed by dispatchTouchEvent first.
        headerView.setTranslationY(transY);
        contentView.setTranslationY(transY);
        return super.onTouchEvent(ev);
    }
}
