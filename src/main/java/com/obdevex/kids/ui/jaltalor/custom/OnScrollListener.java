package com.obdevex.kids.ui.jaltalor.custom;

/**
 * <br/>Function: 滚动事件监听
 */

public interface OnScrollListener {
    /**
     * 当滚动时时的回调
     * @param l
     * @param t
     * @param oldl
     * @param oldt
     */
    public void onAutoScroll(int l, int t, int oldl, int oldt);
}
