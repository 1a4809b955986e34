/*
 * Two no-argument callbacks, passRefresh and passRefreshFinish, returning nothing.
 */
package com.obdevex.kids.ui.jaltalor;

public interface PassOnSwipeRefreshListener {

    public void passRefresh();

    public void passRefreshFinish();

}
