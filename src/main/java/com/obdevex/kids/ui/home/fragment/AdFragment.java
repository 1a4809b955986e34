/*
 * Shows a three-tab care page: a news area whose channel tabs and pager are filled from a channel
 * list fetched through the Jaltalor SDK, plus a study page and a game page, each in its own
 * WebView. onCreateView starts the SDK, then wires the views, the title tabs and the TabLayout.
 * The SDK's success callback starts a background loader that parses the channel list with Gson,
 * refills the shared lists and sends message 0, so initAdapter runs from handleMessage. Link taps
 * and page-script calls in either WebView become handler messages (200 or 300) that open a browser
 * or welfare-detail screen from the jumpUrl and jumpTitle fields. The channel popup and the
 * TabLayout keep a single selected flag in channel_list in step with the current tab.
 */
package com.obdevex.kids.ui.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.base.IHandler;
import com.obdevex.kids.base.StaticHandler;
import com.obdevex.kids.ui.browser.BrowserActivity_;
import com.obdevex.kids.ui.browser.WelfareDetailActivity_;
import com.obdevex.kids.ui.jaltalor.CategoryPagerAdapter;
import com.obdevex.kids.ui.jaltalor.JaltalorData;
import com.obdevex.kids.ui.jaltalor.bean.ChannelBean;
import com.obdevex.kids.ui.home.HomeViewDelegate;
import com.obdevex.kids.ui.home.adapter.Channel;
import com.obdevex.kids.ui.home.adapter.ChannelGridViewAdapter;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.UserDefault;
import com.jaltalor.sdk.JaltalorServiceListener;
import com.jaltalor.sdk.openapi.JaltalorApi;
import com.jaltalor.sdk.openapi.JaltalorServiceConfig;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements IHandler so that SDK callbacks, the loader thread and WebView callbacks all funnel
 * their work into handleMessage by message code.
 */
public class AdFragment extends BaseFragment implements IHandler {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    Handler handler;
    /**
     * Carry a pending navigation from WebView callbacks to handleMessage. Case 200 acts only when
     * both are non-empty and then resets both to "", so a URL stored by the game page waits until
     * changeTitle supplies a title.
     */
    private String jumpUrl = "", jumpTitle = "";

    private HomeViewDelegate viewDelegate;
    private WebView webView, webView_game;
    private boolean isDisplay;
    private boolean webviewLoaded;
    private boolean adExposured;
    private boolean firstVisible;
    private int loadingCount;
    /**
     * jaltalor_list holds one "name=code" entry per channel for JaltalorData. channel_list holds
     * one Channel per tab with exactly one marked selected, and is shared by the tab listener and
     * the popup grid. Both lists are rewritten on the loader thread.
     */
    List<String> jaltalor_list = new ArrayList<>();
    List<Channel> channel_list = new ArrayList<>();
    private ChannelBean channelBean;
    CategoryPagerAdapter mPagerAdapter;
    private ProgressBar progressBar;
    private LinearLayout layout_news;
    private RelativeLayout top_layout;
    private ImageView news_more;
    private TextView title_news, title_study, title_game;
    private PopupWindow popupWindow;

    /**
     * The handler exists from construction, before any WebView, script or SDK callback can send to
     * it.
     */
    public AdFragment() {
        handler = new StaticHandler(this);
    }

    @Override
    public int getTabImageId() {
        return R.drawable.tab_ad;
    }

    @Override
    public int getTabTextId() {
        return R.string.care;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity whose view delegate is a HomeViewDelegate; otherwise
        // these casts throw ClassCastException during attach.
        viewDelegate = (HomeViewDelegate) ((BaseActivity) context).getViewDelegate();
    }

    @Override
    public void onDisplay() {
        isDisplay = true;
    }

    @Override
    public void onHide() {
        isDisplay = false;
    }

    /**
     * Lets the host route the back key. It steps back one page in whichever WebView is shown and
     * returns true when it consumed the press. It returns false when the news area is shown or the
     * visible page has no history, leaving back handling to the host.
     */
    public boolean onBackPressed() {
        if (webView.isShown()) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        } else if (webView_game.isShown()) {
            if (webView_game.canGoBack()) {
                webView_game.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_ad, container, false);
        initJaltalor();
        initView(mainView);
        initVariable(mainView);
        loadingCount = 6;
        firstVisible = false;
        return mainView;
    }


    private void initView(View mainView) {
        progressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
        top_layout = (RelativeLayout) mainView.findViewById(R.id.top_layout);
        news_more = (ImageView) mainView.findViewById(R.id.news_more);
        layout_news = (LinearLayout) mainView.findViewById(R.id.layout_news);
        webView = (WebView) mainView.findViewById(R.id.webView);
        webView_game = (WebView) mainView.findViewById(R.id.webView_game);
        title_news = (TextView) mainView.findViewById(R.id.title_news);
        title_study = (TextView) mainView.findViewById(R.id.title_study);
        title_game = (TextView) mainView.findViewById(R.id.title_game);

        title_news.setSelected(true);

        // The three title listeners form a tab switch: each makes its own title white and
        // selected, dims the other two, and shows only its own area among layout_news, webView and
        // webView_game.
        title_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title_news.setTextColor(Color.WHITE);
                title_study.setTextColor(Color.parseColor("#B7E9E1"));
                title_game.setTextColor(Color.parseColor("#B7E9E1"));
                title_news.setSelected(true);
                title_study.setSelected(false);
                title_game.setSelected(false);
                layout_news.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                webView_game.setVisibility(View.GONE);
            }
        });
        title_study.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title_news.setTextColor(Color.parseColor("#B7E9E1"));
                title_study.setTextColor(Color.WHITE);
                title_game.setTextColor(Color.parseColor("#B7E9E1"));
                title_news.setSelected(false);
                title_study.setSelected(true);
                title_game.setSelected(false);
                layout_news.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView_game.setVisibility(View.GONE);

            }
        });
        title_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title_news.setTextColor(Color.parseColor("#B7E9E1"));
                title_study.setTextColor(Color.parseColor("#B7E9E1"));
                title_game.setTextColor(Color.WHITE);
                title_news.setSelected(false);
                title_study.setSelected(false);
                title_game.setSelected(true);
                layout_news.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                webView_game.setVisibility(View.VISIBLE);

            }
        });

        news_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);//多窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//是否用js打开窗口
        webSettings.setBlockNetworkImage(false);//是否阻止网络图像
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Page scripts in the study WebView reach MyJavascriptInterface under the name "android".
        webView.addJavascriptInterface(jsInterface, "android");
        webView.setDownloadListener(new DownloadListener() { //下载交给外部应用处理

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Any exception while reading the telephony device id falls back to the AppDefault user
        // id, so the study URL is still built and loaded.
        String deviceid;
        try {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            deviceid = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            AppDefault appDefault = new AppDefault();
            deviceid = appDefault.getUserid();
        }
        String url = "http://app-service.example/eqchtml/GrowupHtml/love_study_jml.html?deviceid=" + deviceid;
        webView.loadUrl(url);
        // Once installed below, this client replaces the plain WebViewClient set above, and every
        // link tap in the study page returns true, so the WebView stays on its page. For example,
        // a URL containing "title" goes to case 300 and the welfare screen; a URL with neither
        // marker gets the fixed title, so case 200 opens BrowserActivity_ at once because both
        // fields are non-empty.
        WebViewClient webViewClient = new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 含 fxurl 或 title 的链接进入福利详情页，其余按育儿页面打开
                if (!(url.contains("fxurl") || url.contains("title"))) {
                    jumpUrl = url;
                    jumpTitle = "育儿";
                    handler.sendEmptyMessage(200);

                } else {
                    jumpUrl = url;
                    handler.sendEmptyMessage(300);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }
        };
        // Both WebViews share one progressBar. Each shows it only while that WebView is visible
        // and below 100, so a progress event from a hidden WebView hides the bar.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                if (webView.isShown() && newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(webViewClient);

        WebSettings webSettings_game = webView_game.getSettings();
        webSettings_game.setJavaScriptEnabled(true);
        webSettings_game.setLoadWithOverviewMode(true);
        webSettings_game.setSupportZoom(true);
        webSettings_game.setDomStorageEnabled(true);
        webSettings_game.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings_game.setAllowFileAccess(true);
        webSettings_game.setUseWideViewPort(true);
        webSettings_game.setSupportMultipleWindows(true);//多窗口
        webSettings_game.setBlockNetworkImage(false);//是否阻止网络图像
        webView_game.setVerticalScrollBarEnabled(true);
        webView_game.setHorizontalScrollBarEnabled(true);
        webView_game.getSettings().setDomStorageEnabled(true);
        // The game page URL carries the login username, user id and user key from UserDefault and
        // AppDefault as query parameters.
        AppDefault appDefault = new AppDefault();
        UserDefault userDefault = new UserDefault(appDefault.getUserid());
        String url_game = "http://app-service.example/eqchtml/GrowupHtml/game.html?username=" + userDefault.getLoginUsername() + "&userid="+ userDefault.getUserid() + "&userkey=" + appDefault.getUserkey();
        webView_game.loadUrl(url_game);
        // Every link tap in the game page only stores the URL and sends 200. Because jumpTitle is
        // usually empty here, the browser opens only when changeTitle later supplies a title, or
        // at once if a title is already pending.
        WebViewClient webViewClient_game = new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    jumpUrl = url;
                    handler.sendEmptyMessage(200);
                return true;
            }
        };
        webView_game.setWebViewClient(webViewClient_game);
        webView_game.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                if (webView_game.isShown() && newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // The game page's scripts also use the name "android", but they reach a
        // TitleJavascriptInterface, so each WebView exposes a different method.
        webView_game.addJavascriptInterface(new TitleJavascriptInterface(), "android");
    }

    /**
     * Configures the SDK with the stored user id as app uid and an empty location. On success, the
     * returned uid is saved in JaltalorData and a ChannelListLoader thread starts. On error the
     * failure is only logged, leaving the news pager without an adapter.
     */
    private void initJaltalor() {
        AppDefault appDefault = new AppDefault();

        JaltalorServiceConfig config = JaltalorServiceConfig.newBuilder()
                .setAppUid(appDefault.getUserid())
                .setJaltalorServiceListener(new JaltalorServiceListener() {
                    @Override
                    public void onSuccess(String webUrl, String uid, String token) {
                        Logger.i("webUrl=" + webUrl);
                        JaltalorData.getInstance().setJaltalor_uid(uid);
                        new Thread(new ChannelListLoader(uid)).start();
                    }

                    @Override
                    public void onError(String msg, int code) {
                        Logger.i("Jaltalor init onError  code=" + code + " msg=" + msg);
                    }
                })
                .setLocation("")
                .build();
        JaltalorApi.init(getActivity(), config);
    }

    /**
     * Runs on its own thread because OkHttp's execute() blocks until the response arrives. Any
     * exception, whether network, parsing or a missing result, is only printed, so message 0 is
     * not sent. Example: channels A (code a) and B (code b) give jaltalor_list ["A=a", "B=b"] and
     * channel_list [A selected, B unselected].
     */
    class ChannelListLoader implements Runnable {
        private String uid;

        public ChannelListLoader(String uid) {
            this.uid = uid;
        }

        @Override
        public void run() {
            try {
                String url = JaltalorApi.getChannelListUrl(
                        getActivity(), uid);
                Logger.i("channelListUrl=" + url);
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                Call call = client.newCall(request);
                Response response = call.execute();
                Gson gson = new Gson();
                channelBean = gson.fromJson(response.body().string(), ChannelBean.class);
                // Clearing first makes a repeated successful init replace the lists rather than
                // append, and it also drops any placeholder channels added by showPopWindow.
                jaltalor_list.clear();
                channel_list.clear();
                for (int i = 0; i < channelBean.getResult().getChannel().size(); i++) {
                    jaltalor_list.add(channelBean.getResult().getChannel().get(i).getName() + "=" + channelBean.getResult().getChannel().get(i).getCode());
                    Channel channel = new Channel();
                    channel.setTitle(channelBean.getResult().getChannel().get(i).getName());
                    if (i==0) {
                        channel.setSelected(true);
                    } else {
                        channel.setSelected(false);
                    }
                    channel_list.add(channel);
                }
                JaltalorData.getInstance().setCodeStr(jaltalor_list);
                // Pager setup is left to handleMessage case 0, which skips it if the fragment is
                // no longer added.
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Links the TabLayout to the ViewPager so the tabs follow the pager adapter once initAdapter
     * sets it. The added listener copies the selected tab index into channel_list, so the popup
     * grid shows the same selection.
     */
    private void initVariable(View view) {
        mTabLayout = (TabLayout) view.findViewById(R.id.layout_category_title);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_category_content);
        mTabLayout.setupWithViewPager(mViewPager);
        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {


            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                Logger.i(tab.getPosition());
                // Tab i corresponds to channel_list entry i because both come from the loader's
                // channel order.
                for (int j = 0; j < channel_list.size(); j++) {
                    if (j==position) {
                        channel_list.get(j).setSelected(true);
                    } else {
                        channel_list.get(j).setSelected(false);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);

    }

    MyJavascriptInterface jsInterface = new MyJavascriptInterface();

    /**
     * openAds only packs the type into arg1 of a message with code 100 and sends it; no work runs
     * on the calling thread.
     */
    class MyJavascriptInterface {
        @JavascriptInterface
        public void openAds(int type) {
            Message msg = Message.obtain();
            msg.what = 100;
            msg.arg1 = type;
            handler.sendMessage(msg);
        }
    }

    /**
     * changeTitle shows the activity's progress indicator, stores the title and sends 200.
     * handleMessage hides the indicator only when it actually opens the browser, that is, when a
     * URL is also pending.
     */
    public class TitleJavascriptInterface {
        @JavascriptInterface
        public void changeTitle(String title) {
            ((BaseActivity) getActivity()).showProgress();
            jumpTitle = title;
            handler.sendEmptyMessage(200);
        }
    }

    /**
     * Dispatches by code. 0 builds the pager after channels load, if the fragment is still added.
     * 200 opens BrowserActivity_ with the pending URL and title. 300 opens WelfareDetailActivity_
     * with jumpUrl, jump_back "0" and the welfare_detail title string.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (isAdded()) {
                    initAdapter();
                }
                break;
            case 200:
                if (!jumpUrl.equals("") && !jumpTitle.equals("")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BrowserActivity_.class);
                    intent.putExtra("url", jumpUrl);
                    intent.putExtra("title", jumpTitle);
                    getActivity().startActivity(intent);
                    ((BaseActivity) getActivity()).hideProgress();
                    jumpUrl = "";
                    jumpTitle = "";
                }
                break;
            case 300: {
                Intent intent = new Intent(getActivity(), WelfareDetailActivity_.class);
                intent.putExtra("url", jumpUrl);
                intent.putExtra("jump_back", "0");
                intent.putExtra("title", getResources().getString(R.string.welfare_detail));
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Builds the pager from the channel names in loader order, so page i matches tab i and
     * channel_list entry i. Only then does it reveal the news area and the more button.
     */
    private void initAdapter() {
        mPagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), getCategoryList());
        mViewPager.setAdapter(mPagerAdapter);
        layout_news.setVisibility(View.VISIBLE);
        news_more.setVisibility(View.VISIBLE);
    }

    /**
     * Reads channelBean, which the loader must have set. It is called only through initAdapter
     * after message 0.
     */
    private List<String> getCategoryList() {
        List<String> categoryList = new ArrayList<>();
        for (int i = 0; i < channelBean.getResult().getChannel().size(); i++) {
            categoryList.add(channelBean.getResult().getChannel().get(i).getName());
        }
        return categoryList;
    }

    /**
     * Builds a fresh popup on each call that shows channel_list in a grid below top_layout. If
     * channels have not loaded, six blank Channels with the first selected are added so the grid
     * has cells; they remain until the loader clears the list.
     */
    private void showPopWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_channel_choose, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        if (channel_list.size()==0 ) {
            Channel first = new Channel();
            first.setSelected(true);
            channel_list.add(first);
            channel_list.add(new Channel());
            channel_list.add(new Channel());
            channel_list.add(new Channel());
            channel_list.add(new Channel());
            channel_list.add(new Channel());
        }
        GridView channel_gridview = (GridView) view.findViewById(R.id.channel_gridview);
        ChannelGridViewAdapter adapter = new ChannelGridViewAdapter(channel_list, getActivity());
        channel_gridview.setAdapter(adapter);
        // A tap marks only that channel selected, refreshes the grid and selects the matching tab,
        // whose listener sets the same flag again. The popup is dismissed 50 ms later, leaving the
        // refreshed grid on screen for that moment.
        channel_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                for (int j = 0; j < channel_list.size(); j++) {
                    if (j==position) {
                        channel_list.get(j).setSelected(true);
                    } else {
                        channel_list.get(j).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
                mTabLayout.getTabAt(position).select();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                },50);
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // A background drawable combined with outside-touchable lets a tap outside the popup
        // dismiss it. Focusable keeps key input, such as back, in the popup while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(top_layout);
    }

    private void emptyFun() {
    }
}
