package com.obdevex.kids.ui.jaltalor.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A list that asks for more when a scroll or drag ends with its last row in view (a list shorter
 * than the screen too).
 */
public class LoadMoreRecyclerView extends RecyclerView {
    private OnPullUpRefreshListener mListener;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LayoutManager manager = getLayoutManager();
                if (newState == SCROLL_STATE_IDLE && mListener != null && manager instanceof LinearLayoutManager
                        && manager.getItemCount() > 0
                        && ((LinearLayoutManager) manager).findLastVisibleItemPosition() == manager.getItemCount() - 1) {
                    mListener.onPullUpRefresh();
                }
            }
        });
    }

    public void setOnPullUpRefreshListener(OnPullUpRefreshListener listener) {
        mListener = listener;
    }
}
