/*
 * Two no-argument callbacks: refreshing has started, refreshing has finished.
 */
package com.obdevex.kids.ui.jaltalor;

/**
 * 监听下拉刷新的回调
 */

public interface OnSwipeRefreshListener {

    public void onRefreshing();

    public void onRefreshFinish();
}
