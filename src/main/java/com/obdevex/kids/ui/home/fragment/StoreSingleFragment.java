package com.obdevex.kids.ui.home.fragment;

/**
 * The store tab of the home screen; a StoreFragment, so the home screen's back handling reaches
 * it.
 */
public class StoreSingleFragment extends StoreFragment {
}
