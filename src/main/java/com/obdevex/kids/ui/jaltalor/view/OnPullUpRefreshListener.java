/*
 * Single no-argument callback, onPullUpRefresh, returning nothing.
 */
package com.obdevex.kids.ui.jaltalor.view;

public interface OnPullUpRefreshListener {
    public void onPullUpRefresh();
}
