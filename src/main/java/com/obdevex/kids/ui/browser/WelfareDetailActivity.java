package com.obdevex.kids.ui.browser;

import android.app.Activity;

import com.obdevex.kids.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * A welfare item's page. Opened from the home screen's welfare popup or entrance (jump_back "1"),
 * it marks the stored welfare item read, so the popup is not offered again.
 */
@EActivity(R.layout.activity_browser)
public class WelfareDetailActivity extends BrowserActivity {
    @Extra("jump_back")
    String jump_back;

    @AfterViews
    void markRead() {
        if ("1".equals(jump_back)) {
            getSharedPreferences("welfare_data", Activity.MODE_PRIVATE).edit().putString("isread", "1").commit();
        }
    }
}
