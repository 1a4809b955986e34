/*
 * The store tab's view is a layout holding a YouzanBrowser. onViewCreated finds that browser,
 * enables JavaScript on it and loads the store address. Until the view exists, onBackPressed
 * declines the back key; after that it lets the host step back through the page's history before
 * the tab gives up.
 */
package com.obdevex.kids.ui.home.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseFragment;
import com.youzan.androidsdk.basic.YouzanBrowser;

/**
 * The store tab: the store page (R.string.store_url) in the Youzan browser. Back goes back inside
 * the page first.
 */
public class StoreFragment extends BaseFragment {

    /**
     * Set in onViewCreated and null before it runs, which is why onBackPressed checks it.
     */
    protected YouzanBrowser view_hybrid;

    @Override
    public int getTabTextId() {
        return R.string.store_title;
    }

    @Override
    public int getTabImageId() {
        return R.drawable.tab_store;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view_hybrid = (YouzanBrowser) view.findViewById(R.id.view_hybrid);
        view_hybrid.getSettings().setJavaScriptEnabled(true);
        view_hybrid.loadUrl(getString(R.string.store_url));
    }

    /**
     * Returns true when it used the press to step the page back. Returns false when there is no
     * view yet or no history to go back to, so the caller handles back itself.
     */
    public boolean onBackPressed() {
        if (view_hybrid != null && view_hybrid.canGoBack()) {
            view_hybrid.goBack();
            return true;
        }
        return false;
    }
}
