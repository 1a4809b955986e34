/*
 * Shows a web page in the care tab with a progress bar. The fixed page is loaded with a deviceid
 * query parameter built from an MD5 hash and the stored user id. JavaScript is enabled, and every
 * navigation the page requests is handed to BrowserActivity_ instead of loading in the embedded
 * view. The host can call onBackPressed to step back through the view's history before leaving.
 */
package com.obdevex.kids.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.ui.browser.BrowserActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.qq.e.comm.util.Md5Util;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class EduFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;

    public EduFragment() {
    }

    @Override
    public int getTabTextId() {
        return R.string.care;
    }

    @Override
    public int getTabImageId() {
        return R.drawable.tab_ad;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_edu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        webView = (WebView) view.findViewById(R.id.webView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        // Progress below 100 shows the bar at that value; with the default maximum of 100, a value
        // of 40 draws it 40 percent full. Reaching 100 hides it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

            }
        });

        // Returning true tells the WebView not to load the URL itself. The link opens in a
        // separate browser screen titled with the care string.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent browser = new Intent(getActivity(), BrowserActivity_.class);
                browser.putExtra("url", url);
                browser.putExtra("title", getString(R.string.care));

                startActivity(browser);

                return true;
            }
        });

        // deviceid = MD5 of a fixed string followed by the user id
        String deviceid = "ExampleCompany";

        // Only the fixed string is hashed. The user id is appended raw and not URL-encoded, and a
        // null id would be appended as the text null.
        String encode = Md5Util.encode(deviceid);

        StringBuilder sb = new StringBuilder(encode);

        AppDefault appDefault = new AppDefault();
        String userid = appDefault.getUserid();
        sb.append(userid);

        StringBuilder url = new StringBuilder("http://businessapp.example/eqchtml/GrowupHtml/love_study_jml.html");
        url.append("?deviceid=");
        url.append(sb);

        webView.loadUrl(url.toString());
    }

    /**
     * Returns true when it consumed the back press by going back one page, and false so the caller
     * handles it. webView must already have been set by onViewCreated.
     */
    public boolean onBackPressed() {
        if (webView.canGoBack()){
            webView.goBack();
            return true;
        }

        return false;
    }
}
