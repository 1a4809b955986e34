/*
 * A GestureDetector sorts the touches that reach onInterceptTouchEvent into taps and long presses.
 * A tap is reported from onInterceptTouchEvent when the detector returns true, and a long press
 * from the detector's own callback. Both find the row under the touch point and report nothing for
 * a point between rows or for a row without an adapter position.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on the rows of a RecyclerView with the row's adapter position.
 * Touches are only watched, never consumed, so the rows' own listeners still work.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector return true for the up event of a single tap,
                // and onInterceptTouchEvent treats only that as a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The event here is the press's down event, so the long press is reported while
                // the finger is still down.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // A row being removed or not yet bound has NO_POSITION and is skipped, as is a
                    // missing listener.
                    if (position != RecyclerView.NO_POSITION && RecyclerItemClickListener.this.listener != null) {
                        RecyclerItemClickListener.this.listener.onItemLongClick(child, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every intercepted event passes through the detector, so it can follow the whole press.
        if (gestureDetector.onTouchEvent(e)) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                int position = rv.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(child, position);
                }
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
