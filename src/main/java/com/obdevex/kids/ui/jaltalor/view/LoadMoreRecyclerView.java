package com.obdevex.kids.ui.jaltalor.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A list that asks for more when it is scrolled, or pulled up, with its last row in view (a list
 * shorter than the screen does not scroll, so the pull counts there).
 */
public class LoadMoreRecyclerView extends RecyclerView {
    private OnPullUpRefreshListener mListener;
    private float mDownY;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    pullUpAtEnd();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && e.getY() < mDownY) {
            pullUpAtEnd();
        }
        return super.dispatchTouchEvent(e);
    }

    private void pullUpAtEnd() {
        LayoutManager manager = getLayoutManager();
        if (mListener != null && manager instanceof LinearLayoutManager && manager.getItemCount() > 0
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() == manager.getItemCount() - 1) {
            mListener.onPullUpRefresh();
        }
    }

    public void setOnPullUpRefreshListener(OnPullUpRefreshListener listener) {
        mListener = listener;
    }
}
