/*
 * Banner pager that advances one page every 4 seconds, using a Runnable that reposts itself on the
 * view's message queue. The host must call onResume to start the timer and onPause or onDestroy to
 * stop it.
 */
package com.obdevex.kids.ui.jaltalor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A banner pager that turns to the next page every few seconds while resumed, wrapping at the end.
 */
public class AutoScrollViewPager extends ViewPager {
    private static final long INTERVAL = 4000;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // The count is read on each tick, so an adapter set or changed later is used. With 0
            // or 1 pages the runnable only waits. With 3 pages it goes 0, 1, 2, then back to 0.
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        // Removing the pending runnable first keeps a second onResume from running two timers at
        // double speed.
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    public void onPause() {
        removeCallbacks(next);
    }

    public void onDestroy() {
        removeCallbacks(next);
    }
}
