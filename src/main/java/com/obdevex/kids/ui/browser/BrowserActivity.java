/*
 * Loads the page named in the extras into a WebView with JavaScript and DOM storage on, and shows
 * a progress bar while it loads. Back walks the page history before leaving the screen. Its fields
 * and afterViews are protected, so subclasses that use the same layout get the same setup.
 */
package com.obdevex.kids.ui.browser;

import android.view.View;
import android.widget.ProgressBar;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.view.Title;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the page at "url" under a title bar with "title" and a back button; links open in place.
 */
@EActivity(R.layout.activity_browser)
public class BrowserActivity extends ThemedActivity {
    @ViewById
    protected Title title;
    @ViewById
    protected WebView webView;
    @ViewById
    protected ProgressBar progressBar;
    @Extra("url")
    protected String url;
    @Extra("title")
    protected String titleText;

    @AfterViews
    protected void afterViews() {
        title.setTitle(titleText);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Without a client of its own the view may hand links to another app; a plain
        // WebViewClient keeps them here.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is shown for any value below 100 and hidden at exactly 100. At 40 it
                // shows 40 percent filled.
                progressBar.setVisibility(newProgress != 100 ? View.VISIBLE : View.GONE);
                progressBar.setProgress(newProgress);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // The first presses step back through visited pages; only when there is no history does
        // the activity close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
