/*
 * setUserVisibleHint can arrive before the view exists, so visibility is acted on only once
 * hasView is true. onViewCreated replays a hint that is already visible, and later hints call
 * visibilityChanged directly. visibilityChanged fires the first-visible hook once per fragment
 * instance and the change hook only when the state flips.
 */
package com.obdevex.kids.ui.jaltalor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A ViewPager page that learns when it is shown to the user: onFragmentFirstVisible once, then
 * onFragmentVisibleChange on every change. Both need the view, so they wait for it.
 */
public class BaseFragment extends Fragment {
    private boolean isFragmentVisible;
    private boolean isFirstVisible = true;
    private boolean hasView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (hasView) {
            visibilityChanged(isVisibleToUser);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hasView = true;
        if (getUserVisibleHint()) {
            visibilityChanged(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasView = false;
        // Reset so that, when the view is rebuilt, the next visible hint counts as a change and
        // fires onFragmentVisibleChange(true) again. isFirstVisible is kept, so the first-visible
        // hook does not repeat.
        isFragmentVisible = false;
    }

    private void visibilityChanged(boolean visible) {
        // First-visible runs before the change hook on the same call, so a subclass can load its
        // data before it reacts to being visible.
        if (visible && isFirstVisible) {
            isFirstVisible = false;
            onFragmentFirstVisible();
        }
        // A repeated hint with the same value, such as true twice, does nothing.
        if (visible != isFragmentVisible) {
            isFragmentVisible = visible;
            onFragmentVisibleChange(visible);
        }
    }

    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    protected void onFragmentFirstVisible() {
    }

    protected boolean isFragmentVisible() {
        return isFragmentVisible;
    }
}
