/*
 * Opens one news item in the shared browser screen, filling its url and titleText from the "news"
 * extra.
 */
package com.obdevex.kids.ui.wise;

import com.obdevex.kids.R;
import com.obdevex.kids.ui.browser.BrowserActivity;
import com.obdevex.kids.ui.jaltalor.bean.NewsItem;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * A news item's detail page ("news"), titled with its channel.
 */
@EActivity(R.layout.activity_browser)
public class WiseActivity extends BrowserActivity {
    @Extra("news")
    NewsItem news;

    /**
     * Runs after the extras are injected, so news is already set.
     */
    @AfterInject
    void fromNews() {
        url = news.getDetailUrl();
        titleText = news.getChannel_name();
    }
}
