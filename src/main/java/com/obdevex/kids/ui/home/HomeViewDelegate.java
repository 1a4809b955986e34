package com.obdevex.kids.ui.home;

import android.support.design.widget.TabLayout;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.view.Title;

import java.util.List;

/**
 * The home screen's view: five bottom tabs, the title bar and its "+" menu.
 */
public interface HomeViewDelegate extends ViewDelegate {
    void setChatRedPointVisiable(boolean visiable);

    Title getTitleView();

    TabLayout getTabLayout();

    void setTerminals(List<Terminal> terminals);

    void showAddWatchDialog();

    void showWelfare();

    void onBackPressed();
}
