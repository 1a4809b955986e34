/*
 * How far the row is open is its own horizontal scroll offset: 0 is closed and getMenuWidth() is
 * fully open, because the menu children are laid out past the row's width. dispatchTouchEvent,
 * onInterceptTouchEvent and onTouchEvent share the down point, the last x, the dragging flag and
 * whether the press began on an open menu. A release picks a target offset and passes it to
 * smoothScrollTo, whose Scroller animation computeScroll moves forward one frame at a time.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A row whose first child is the content and whose further children form a menu laid out just
 * past the right edge. Dragging the row to the left scrolls the menu into view; on release it
 * snaps open when more than half of the menu shows, otherwise closed. While open, a touch on the
 * content closes the menu instead of reaching the content, and a tap on a menu child closes it
 * after the child has handled the click. The row is closed again when detached.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Length in milliseconds of each snap animation started by smoothScrollTo.
     */
    private static final int SNAP_DURATION = 200;

    /**
     * Horizontal distance in pixels a finger must move before the gesture counts as a drag.
     */
    private final int touchSlop;
    private final Scroller scroller;

    private float downX;
    private float downY;
    private float lastX;
    /**
     * Set by startDrag once a move passes the slop; cleared on each new down and at the end of an
     * up or cancel in onTouchEvent.
     */
    private boolean dragging;
    /**
     * Whether the current press began on the visible part of an open menu; dispatchTouchEvent
     * reads it to close the menu after a tap there.
     */
    private boolean touchOnMenu;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();

        View content = getChildAt(0);
        MarginLayoutParams clp = (MarginLayoutParams) content.getLayoutParams();
        // The content is first measured against the parent's specs only to learn its natural
        // height, then measured again below with exact sizes.
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
        // Under an UNSPECIFIED width the row is as wide as the content plus its margins and
        // padding; under any other mode it takes the spec size, so the menu never adds to the
        // measured width.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? content.getMeasuredWidth() + clp.leftMargin + clp.rightMargin + paddingH
                : MeasureSpec.getSize(widthMeasureSpec);
        // resolveSize fits the content's natural height to the parent's spec, e.g. 120 px wanted
        // under AT_MOST 100 gives 100.
        int height = resolveSize(content.getMeasuredHeight() + clp.topMargin + clp.bottomMargin + paddingV,
                heightMeasureSpec);
        int innerHeight = Math.max(0, height - paddingV);

        // The content fills the row; menu children take the row's height.
        content.measure(
                MeasureSpec.makeMeasureSpec(Math.max(0, width - paddingH - clp.leftMargin - clp.rightMargin), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - clp.topMargin - clp.bottomMargin), MeasureSpec.EXACTLY));
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // A menu child with a fixed width gets exactly that width; MATCH_PARENT and
            // WRAP_CONTENT are both negative, so either one is measured at the child's natural
            // width.
            int widthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(
                    Math.max(0, innerHeight - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) return;
        int top = getPaddingTop();
        View content = getChildAt(0);
        MarginLayoutParams clp = (MarginLayoutParams) content.getLayoutParams();
        // The content starts at the left padding plus its left margin; the right padding and
        // margin only shrink its width in onMeasure.
        int left = getPaddingLeft() + clp.leftMargin;
        content.layout(left, top + clp.topMargin,
                left + content.getMeasuredWidth(), top + clp.topMargin + content.getMeasuredHeight());

        // Menu children start at the row's own width, so at scroll 0 they sit just past the right
        // edge; in a 300 px row, menus of 80 and 60 px with no margins span 300–380 and 380–440.
        int x = r - l;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            x += lp.leftMargin;
            child.layout(x, top + lp.topMargin, x + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    /**
     * Total of the visible menu children's widths and horizontal margins; this is the largest
     * offset a drag or snap can reach, 140 in the example above.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
        return width;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check is made before dispatching because onTouchEvent clears dragging on this same
        // up event; the menu is closed only after super, so the menu child gets its click first.
        boolean tapOnMenu = ev.getActionMasked() == MotionEvent.ACTION_UP && touchOnMenu && !dragging;
        boolean handled = super.dispatchTouchEvent(ev);
        if (tapOnMenu) {
            smoothScrollTo(0);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A new down stops any running snap, so the finger takes over from the current
                // offset.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // The visible menu starts at x = width - scrollX in the event's coordinates; with
                // width 300 and scroll 140, a down at x 200 is on the menu and one at x 120 is on
                // the content.
                touchOnMenu = getScrollX() > 0 && ev.getX() >= getWidth() - getScrollX();
                // While open, a touch on the content is kept here so it only closes the menu.
                if (getScrollX() > 0 && !touchOnMenu) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only a move past the slop that is more horizontal than vertical is taken, so
                // vertical moves stay with the children and the parent.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag(ev);
                    // Intercepting sends ACTION_CANCEL to the child that had the touch, and the
                    // later events come to onTouchEvent.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Taking the down keeps the rest of the gesture coming here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // When this view itself holds the gesture, moves skip onInterceptTouchEvent, so
                // the slop test is repeated here, without the vertical comparison.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev);
                }
                if (dragging) {
                    // lastX minus the current x is how far the finger moved left since the last
                    // event; moving 30 px left at scroll 50 gives 80, which is then clamped to the
                    // range 0 to getMenuWidth().
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    int menuWidth = getMenuWidth();
                    // With a 140 px menu, a release past 70 px snaps open and a release at 70 or
                    // less snaps closed.
                    smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0);
                } else if (getScrollX() > 0) {
                    // A release without a drag while open, such as after the intercepted touch on
                    // the content, just closes the menu.
                    smoothScrollTo(0);
                }
                dragging = false;
                return true;
        }
        return true;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        // Keeps a parent list from taking over the gesture as its own scroll while the row is
        // being dragged.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void smoothScrollTo(int x) {
        // Animates from the current offset by the remaining distance; closing from 100 starts a
        // scroll with dx -100.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SNAP_DURATION);
        // The draw this schedules calls computeScroll, which starts the animation loop.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current x and asks for another draw until
        // computeScrollOffset reports the animation finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The snap is stopped and the row closes at once, with no animation left running.
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Children need MarginLayoutParams because onMeasure, onLayout and getMenuWidth cast to
        // them; other params are converted by generateLayoutParams.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
