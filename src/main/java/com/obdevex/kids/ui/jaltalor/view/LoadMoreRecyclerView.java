package com.obdevex.kids.ui.jaltalor.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A list that asks for more when it is scrolled up to its last row.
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
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LayoutManager manager = getLayoutManager();
                if (dy > 0 && mListener != null && manager instanceof LinearLayoutManager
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
