package com.obdevex.kids.base;

/**
 * The view half of a screen: BaseActivity sets its layout and hands it the lifecycle.
 */
public interface ViewDelegate {
    int getLayoutId();

    void onStart();

    void onResume();

    void onStop();

    void onDestroy();

    void onNetworkError(int operation);

    void onServerError(int operation, int code);
}
