/*
 * A frame layout that lets the user resize its FencingView child with a long press followed by a
 * drag. The addView overloads remember the FencingView and FencingTypeView children. setCanEdit
 * turns editing on and shows those children. While editing is allowed, a down event schedules a
 * 300 ms check. A move of more than 10 px before the check fires cancels it. Once it fires, edit
 * mode begins and moves become zoomX/zoomY calls. Up or cancel ends edit mode. Apart from
 * edit-mode moves, every event is still passed to super, so child views keep receiving touches.
 */
package com.obdevex.kids.view.fencing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FencingViewLayout extends FrameLayout {
    private FencingView fencingView;
    private FencingTypeView fencingTypeView;
    /**
     * Created once and reused, so the same instance can be removed with removeCallbacks on cancel,
     * on up, or when the finger moves.
     */
    private Runnable mPendingCheckForLongPress;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on the main thread by the long-press runnable and cleared on up or cancel.
     */
    boolean editMode;
    /**
     * Marks a gesture that moved too far before the long press fired; the rest of that gesture
     * then cannot resize.
     */
    boolean canceled;
    /**
     * Last touch position; each move is measured against it and then stored as the new value.
     */
    float recentX;
    float recentY;
    private boolean canEdit;

    public FencingViewLayout(@NonNull Context context) {
        this(context, null);
    }

    public FencingViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FencingViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each addView overload keeps a reference to the most recently added child of each fence type,
     * whichever overload the framework or caller uses.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        if (child instanceof FencingView) {
            fencingView = (FencingView) child;
        } else {
            if (child instanceof FencingTypeView) {
                fencingTypeView = (FencingTypeView) child;
            }
        }
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        if (child instanceof FencingView) {
            fencingView = (FencingView) child;
        } else {
            if (child instanceof FencingTypeView) {
                fencingTypeView = (FencingTypeView) child;
            }
        }

    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        if (child instanceof FencingView) {
            fencingView = (FencingView) child;
        } else {
            if (child instanceof FencingTypeView) {
                fencingTypeView = (FencingTypeView) child;
            }
        }

    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        if (child instanceof FencingView) {
            fencingView = (FencingView) child;
        } else {
            if (child instanceof FencingTypeView) {
                fencingTypeView = (FencingTypeView) child;
            }
        }

    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof FencingView) {
            fencingView = (FencingView) child;
        } else {
            if (child instanceof FencingTypeView) {
                fencingTypeView = (FencingTypeView) child;
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // Without edit permission or a FencingView, the layout adds no behaviour and only super
        // dispatch runs.
        if (canEdit && fencingView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    canceled = false;
                    recentX = ev.getX();
                    recentY = ev.getY();
                    checkForLongPress();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!canceled) {
                        if (editMode) {
                            float x = ev.getX();
                            float y = ev.getY();
                            int centerX = getWidth() / 2;
                            int centerY = getHeight() / 2;
                            // The sign depends on the side of the centre the finger is on, so
                            // dragging away from the centre always grows the fence. For example,
                            // with a centre at 300, a move from 400 to 410 gives zoomX(10), and a
                            // move from 200 to 190 also gives zoomX(10).
                            if (recentX > centerX) {
                                fencingView.zoomX(x - recentX);
                            } else {
                                fencingView.zoomX(recentX - x);
                            }
                            if (recentY > centerY) {
                                fencingView.zoomY(y - recentY);
                            } else {
                                fencingView.zoomY(recentY - y);
                            }
                            recentX = x;
                            recentY = y;
                            // While resizing, the move is consumed here and not passed to children
                            return handled;
                        } else {
                            float x = ev.getX();
                            float y = ev.getY();
                            // The slop is 10 px on either axis; beyond it the gesture counts as a
                            // drag or scroll rather than a long press.
                            if (Math.abs(x - recentX) > 10 || Math.abs(y - recentY) > 10) {
                                canceled = true;
                                if (mPendingCheckForLongPress != null) {
                                    handler.removeCallbacks(mPendingCheckForLongPress);
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A short tap removes the pending check, so it never enters edit mode.
                    if (mPendingCheckForLongPress != null) {
                        handler.removeCallbacks(mPendingCheckForLongPress);
                    }
                    if (editMode) {
                        editMode = false;
                        // Deactivating switches FencingView back to its normal drawables.
                        fencingView.setActivated(false);
                    }
                    break;

            }

        }
        // Only edit-mode moves return early; every other event reaches the children through here.
        if (!handled) {
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    // Enters edit mode once the finger has been held still for 300 ms
    private void checkForLongPress() {
        // Each down event posts the runnable again with a fresh 300 ms delay.
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new Runnable() {
                @Override
                public void run() {
                    editMode = true;
                    fencingView.setActivated(true);
                }
            };
        }
        handler.postDelayed(mPendingCheckForLongPress, 300);
    }

    /**
     * INVISIBLE keeps the children's layout space. Children added after this call are not updated
     * until it is called again.
     */
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        if(fencingView != null) {
            fencingView.setVisibility(canEdit ? VISIBLE : INVISIBLE);
        }
        if(fencingTypeView != null) {
            fencingTypeView.setVisibility(canEdit ?  VISIBLE : INVISIBLE );
        }
    }

    public boolean canEdit() {
        return canEdit;
    }
}
