package com.obdevex.kids.base;

/**
 * A ViewDelegate whose lifecycle hooks do nothing; subclasses override what they need.
 */
public abstract class SimpleViewDelegate implements ViewDelegate {
    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNetworkError(int operation) {
    }

    @Override
    public void onServerError(int operation, int code) {
    }
}
