package com.obdevex.kids.base;

import android.support.v4.app.Fragment;

/**
 * A home tab: its icon and text, told when the home screen shows or hides it.
 */
public abstract class BaseFragment extends Fragment {
    public abstract int getTabTextId();

    public abstract int getTabImageId();

    public void onDisplay() {
    }

    public void onHide() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHide();
        } else {
            onDisplay();
        }
    }
}
