/*
 * Runs the home screen. It builds five tab fragments, swaps them in one container as tabs are
 * picked, changes the title bar for each tab, and drives the add-watch and invite menus. It also
 * runs a welfare entrance on the chat tab. QueryConfigTask asks the server for a channel-config
 * flag and posts message 100 or 200 to handler. On 200 a WelfareQuery is started, and broadcasts
 * for WelfareQuery.ACTION reach WelfareReceiver, which calls showWelfarePop. Welfare state is
 * shared with the listener and receiver classes through the private "welfare_data" preferences:
 * isread, iftanchu, show_dot and the item's fields.
 */
package com.obdevex.kids.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.base.IHandler;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.base.StaticHandler;
import com.obdevex.kids.components.GetChannelConfigIntentService;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.components.NewAppHandler;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.logic.call.CallViewDelegate;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.QueryChannelConfigParams;
import com.obdevex.kids.network.response.QueryChannelConfigResult;
import com.obdevex.kids.ui.browser.WelfareDetailActivity_;
import com.obdevex.kids.ui.jaltalor.ImageLoaderUtil;
import com.obdevex.kids.ui.home.fragment.AdFragment;
import com.obdevex.kids.ui.home.fragment.ChatFragment;
import com.obdevex.kids.ui.home.fragment.ProfileFragment;
import com.obdevex.kids.ui.home.fragment.StoreFragment;
import com.obdevex.kids.ui.home.fragment.StoreSingleFragment;
import com.obdevex.kids.ui.home.fragment.WatchFragment;
import com.obdevex.kids.ui.invite.InviteActivity_;
import com.obdevex.kids.ui.scan.ScanActivity_;
import com.obdevex.kids.ui.welfare.WelFareData;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.DividerItemDecoration;
import com.obdevex.kids.view.ListPopupWindow;
import com.obdevex.kids.view.RecyclerItemClickListener;
import com.obdevex.kids.view.Title;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EBean
public class HomeViewDelegateImp extends SimpleViewDelegate implements HomeViewDelegate, IHandler {
    @RootContext
    BaseActivity context;
    @ViewById(R.id.title)
    Title title;

    @ViewById(R.id.tabLayout)
    TabLayout tabLayout;

    @ViewById(R.id.welfare_iv)
    ImageView welfare_iv;
    /**
     * Red dot over welfare_iv. WelfareEntranceClickListener reads whether it is shown to choose
     * between the item detail page and the general welfare page.
     */
    @ViewById(R.id.view_dot)
    View view_dot;

    /**
     * 记录最后点击的是那个tab的position
     */
    private int lastPosition;

    /**
     * The list order fixes tab positions: 0 chat, 1 watch, 2 ad, 3 store, 4 profile. setupTitle,
     * the red dots and the welfare code all rely on these indices.
     */
    private ArrayList<BaseFragment> fragments;
    private ListPopupWindow popupWindow;
    private InviteAdapter inviteAdapter;
    private CustomDialog inviteDialog;
    /**
     * Chooses the invite flow: none opens the scanner, one opens the invite page directly, and
     * several open a picker dialog.
     */
    List<Terminal> terminals;
    /**
     * Pixel offsets for the add-watch popup, converted from dp once when the popup is first built.
     */
    private int offsetY;
    private int offsetX;


    ImageLoaderUtil imageLoaderUtil;

    //当前处于底部第几个Tab
    int currentTab = 0;

    /**
     * Dot on the chat tab's custom view, toggled by setChatRedPointVisiable.
     */
    private View red_point;

    /**
     * Dot on the ad tab. It is shown at each start and hidden once that tab is picked; nothing
     * here shows it again.
     */
    private View ad_red_point;

    /**
     * Created lazily once and reused, so the instance cleared from CallManager in onStop is the
     * same one set in onStart.
     */
    private CallViewDelegate callViewDelegate;

    @Override
    public void setChatRedPointVisiable(boolean visiable) {
        // INVISIBLE rather than GONE keeps the tab's layout space when the dot is hidden.
        red_point.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void onDestroy() {
        // The receiver and NewAppHandler are released before context is cleared, since both were
        // set up with it.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(welfareReceiver);
        newAppHandler.unregister();
        context = null;
    }

    /**
     * Read only in afterViews, so it must be set before views are bound to have any effect.
     */
    private boolean enable = true;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @AfterViews
    void afterViews() {
        // When disabled nothing is built, so fragments, red_point and ad_red_point stay null.
        // Methods that use them must not run in that state.
        if (!enable) {
            return;
        }
        fragments = new ArrayList<>();

        fragments.add(new ChatFragment());
        fragments.add(new WatchFragment());
        fragments.add(new AdFragment());
        fragments.add(new StoreSingleFragment());
        fragments.add(new ProfileFragment());

        // Only the first fragment is added up front. The others are added on their first selection
        // in onTabSelected.
        context.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragments.get(0)).commit();

        // initTab assigns ad_red_point, so it must run before ad_red_point is used below.
        initTab();
        setupTitle(0);
        ad_red_point.setVisibility(View.VISIBLE);
        initWelfare();
        // Used by showWelfarePop to load the item image for tflag 2.
        imageLoaderUtil = ImageLoaderUtil.getInstance(context);
    }

    private void initTab() {
        LayoutInflater inflater = LayoutInflater.from(context);
        int count = fragments.size();
        for (int i = 0; i < count; i++) {
            BaseFragment fragment = fragments.get(i);
            // Inflated with no parent; TabLayout supplies layout params when the tab is added.
            final View customView = inflater.inflate(R.layout.tab_with_icon, null, false);
            if (i == 0) {
                red_point = customView.findViewById(R.id.red_point);
            }
            if (i == 2) {
                ad_red_point = customView.findViewById(R.id.red_point);
            }
            ImageView imageIcon = (ImageView) customView.findViewById(R.id.tab_icon);
            imageIcon.setImageResource(fragment.getTabImageId());

            TextView textView = (TextView) customView.findViewById(R.id.tab_text);
            textView.setText(fragment.getTabTextId());

            TabLayout.Tab tab = tabLayout.newTab().setCustomView(customView);
            // The second argument selects only tab 0. The listener is attached after the loop, so
            // this selection fires no onTabSelected and the fragment committed in afterViews stays
            // in place.
            tabLayout.addTab(tab, i == 0);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                // Skips the transaction when the picked tab is already the one shown, so a
                // fragment is never hidden and shown in one step.
                if (position == lastPosition) {
                    return;
                }

                // Fragments are hidden, never removed, so each keeps its state. For example, going
                // 0 to 3 the first time hides chat and adds the store fragment; going back to 0
                // hides store and shows chat again.
                if (fragments.get(position).isAdded()) {
                    context.getSupportFragmentManager()
                            .beginTransaction()
                            .hide(fragments.get(lastPosition))
                            .show(fragments.get(position))
                            .commit();
                } else {
                    context.getSupportFragmentManager()
                            .beginTransaction()
                            .hide(fragments.get(lastPosition))
                            .add(R.id.container, fragments.get(position))
                            .commit();
                }

                lastPosition = position;
                setupTitle(position);

                // Opening the ad tab clears its dot for the rest of this screen's life.
                if (position == 2) {
                    ad_red_point.setVisibility(View.GONE);
                }

                currentTab = position;
                // Re-run after each switch because the entrance belongs only to the chat tab.
                updateWelfareEntrance();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * reset runs before each setup so buttons from the previous tab do not carry over. Tabs 0 and
     * 1 get the add-watch button, and any position above 3 is treated as profile.
     */
    private void setupTitle(int position) {
        if (position == 0) {
            title.setVisibility(View.VISIBLE);
            title.reset();
            title.setTitle(R.string.chat);
            title.setLeftButton(R.drawable.icon_add_watch, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddWatchDialog();
                }
            });

        } else if (position == 1) {
            title.setVisibility(View.VISIBLE);
            title.reset();

            title.setTitle(R.string.child);

            title.setLeftButton(R.drawable.icon_add_watch, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddWatchDialog();
                }
            });
        } else if (position == 2) {
            // The ad tab hides the title bar, though its text is still set for later.
            title.setVisibility(View.GONE);
            title.reset();

            title.setTitle(R.string.care);
        } else if (position == 3) {
            title.setVisibility(View.VISIBLE);
            title.reset();

            title.setTitle(R.string.store_title);
        } else {
            title.setVisibility(View.VISIBLE);
            title.reset();

            title.setTitle(R.string.profile);
        }
    }

    /**
     * Starts at 0, so on a running device the first back press always falls into the toast branch.
     */
    private long pressedTime = 0;

    @Override
    public void onBackPressed() {
        // The ad and store fragments get the first chance to consume the back press, for example
        // to go back inside their own content.
        BaseFragment fragment = fragments.get(lastPosition);
        if (fragment instanceof AdFragment && ((AdFragment) fragment).onBackPressed()) {
            return;
        }
        if (fragment instanceof StoreFragment && ((StoreFragment) fragment).onBackPressed()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long interval = now - pressedTime;
        // Press twice within 2000 ms to exit. For example, a press at 10000 ms shows the toast and
        // stores 10000; a press at 11500 gives an interval of 1500 and finishes; a press at 12500
        // instead gives 2500, toasts again and resets the time.
        if (interval > 2000) {
            PromptUtil.toast(context, R.string.press_to_exit);
            pressedTime = now;
        } else {
            context.finish();
        }
    }

    @Override
    public Title getTitleView() {
        return title;
    }

    @Override
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public void setTerminals(List<Terminal> terminals) {
        this.terminals = terminals;
    }

    @Override
    public void showAddWatchDialog() {
        // The popup is built once and reused. Its button listeners reach it through the field to
        // dismiss it.
        if (popupWindow == null) {
            popupWindow = new ListPopupWindow.Builder(context)
                    .addButton(R.string.add_watch, R.drawable.icon_scan, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            // The scanner opens only when the camera permission check passes.
                            if (PermissionsUtil.checkCameraPermission(context, true)) {
                                context.startActivity(new Intent(context, ScanActivity_.class));
                            }
                        }
                    })
                    .addButton(R.string.invite, R.drawable.icon_invite, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            showInviteDialog();
                        }
                    })
                    .build();

            offsetY = DensityUtil.dip2px(context, 4);
            offsetX = DensityUtil.dip2px(context, 14);

        }
        // Shown as a drop-down under the title bar, shifted by the dp offsets.
        popupWindow.showAsDropDown(title, offsetX, offsetY);
    }

    private void showInviteDialog() {
        // With no known terminal there is nothing to invite to, so the flow falls back to scanning
        // a watch.
        if (terminals == null || terminals.size() == 0) {
            if (PermissionsUtil.checkCameraPermission(context, true)) {
                context.startActivity(new Intent(context, ScanActivity_.class));
            }
            return;
        }

        if (terminals.size() == 1) {
            Intent intent = new Intent(context, InviteActivity_.class);
            intent.putExtra("terminal", terminals.get(0));
            context.startActivity(intent);
        } else {
            // The dialog and adapter are built once. Data is pushed again on each show, so a
            // changed terminal list appears.
            if (inviteDialog == null) {
                RecyclerView recycler_view = (RecyclerView) View.inflate(context, R.layout.dialog_invite, null);
                recycler_view.setLayoutManager(new LinearLayoutManager(context));
                recycler_view.setHasFixedSize(true);
                recycler_view.addItemDecoration(new DividerItemDecoration(context));
                inviteAdapter = new InviteAdapter(context.getLayoutInflater());
                recycler_view.setAdapter(inviteAdapter);

                recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, recycler_view, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (inviteDialog != null) {
                            inviteDialog.dismiss();
                            Intent intent = new Intent(context, InviteActivity_.class);
                            // The position indexes terminals, the same list given to the adapter
                            // before the dialog was shown.
                            intent.putExtra("terminal", terminals.get(position));
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));

                inviteDialog = new CustomDialog.Builder(context)
                        .setTitle(R.string.invite)
                        .setCustomView(recycler_view)
                        .setPositiveButton(R.string.cancel, null)
                        .build();
            }
            inviteAdapter.setData(terminals);
            inviteDialog.show();
        }
    }

    @Override
    public void onStart() {
        if (callViewDelegate == null) {
            callViewDelegate = new CallViewDelegate(context);
        }
        // Registered on each start so incoming call UI can use this activity while it is visible;
        // onStop clears it.
        CallManager.setCallViewDelegate(callViewDelegate);
    }

    @Override
    public void onStop() {
        CallManager.clearCallViewDelegate(callViewDelegate);
    }

    private WelfareReceiver welfareReceiver;
    private NewAppHandler newAppHandler;

    /**
     * Joins the welfare parts: the receiver of new items, the entrance icon, the channel-config
     * switch (QueryConfigTask, which fetches the item when on), and the new-version check.
     */
    private void initWelfare() {
        welfareReceiver = new WelfareReceiver(this);
        // Broadcasts for WelfareQuery.ACTION reach WelfareReceiver, which shows the item popup.
        LocalBroadcastManager.getInstance(context).registerReceiver(welfareReceiver, new IntentFilter(WelfareQuery.ACTION));
        welfare_iv.setOnClickListener(new WelfareEntranceClickListener(this));
        // Applies the stored switch straight away, before the server answers.
        updateWelfareEntrance();
        // Runs the blocking queryconfig off the main thread; the result comes back through
        // handler.
        new QueryConfigTask().execute();
        newAppHandler = new NewAppHandler(context);
        context.startService(new Intent(context, GetChannelConfigIntentService.class));
    }

    PopupWindow welfarePop;

    /**
     * Each call inflates a new full-screen popup and replaces welfarePop, so callers dismiss the
     * old one first. One of four layouts is revealed by tflag 1 to 4, and any other value reveals
     * none. The window is dimmed to 0.65 until dismissal.
     */
    final void showWelfarePop(final WelFareData data) {
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_welfare, null);
        View parent = context.findViewById(R.id.activity_home);
        welfarePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView welfare_arrow = (ImageView) view.findViewById(R.id.welfare_arrow);
        // The arrow points at the entrance icon, which exists only on the chat tab.
        if (currentTab == 0)
            welfare_arrow.setVisibility(View.VISIBLE);
        else
            welfare_arrow.setVisibility(View.GONE);

        title.setText(data.title);
        if (Integer.valueOf(data.tflag).intValue() == 1) {
            view.findViewById(R.id.layout1).setVisibility(View.VISIBLE);
            TextView title1 = (TextView) view.findViewById(R.id.title1);
            // The Java literal "\\n" is a backslash followed by n, so escaped line breaks in the
            // stored text become real ones; "a\nb" shows as two lines.
            title1.setText(data.descinfo.replace("\\n", "\n"));
        }
        if (Integer.valueOf(data.tflag).intValue() == 2) {
            view.findViewById(R.id.layout2).setVisibility(View.VISIBLE);
            TextView title2 = (TextView) view.findViewById(R.id.title2);
            ImageView image2 = (ImageView) view.findViewById(R.id.image2);
            title2.setText(data.descinfo.replace("\\n", "\n"));
            imageLoaderUtil.displayImage(image2, data.imgurl);
        }
        if (Integer.valueOf(data.tflag).intValue() == 3) {
            view.findViewById(R.id.layout3).setVisibility(View.VISIBLE);
            ImageView video_preview_iv = (ImageView) view.findViewById(R.id.video_preview_iv);
            ImageView video_play = (ImageView) view.findViewById(R.id.video_play);
            WebView video_webView = (WebView) view.findViewById(R.id.video_webView);
            TextView title3 = (TextView) view.findViewById(R.id.title3);
            title3.setText(data.descinfo.replace("\\n", "\n"));
        }
        if (Integer.valueOf(data.tflag).intValue() == 4) {
            view.findViewById(R.id.layout4).setVisibility(View.VISIBLE);
            TextView title4 = (TextView) view.findViewById(R.id.title4);
            title4.setText(data.descinfo.replace("\\n", "\n"));
        }

        // Tapping the body opens the detail page and clears the dot both on screen and in
        // show_dot.
        view.findViewById(R.id.welfare_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WelfareDetailActivity_.class);
                intent.putExtra("url", data.htmlurl);
                intent.putExtra("jump_back", "1");
                intent.putExtra("title", context.getResources().getString(R.string.welfare_detail));
                context.startActivity(intent);
                welfarePop.dismiss();
                view_dot.setVisibility(View.GONE);
                setDotShow("0");
            }
        });

        // Closing without reading keeps the dot pending: show_dot is stored as "1" and the dot
        // appears if on the chat tab.
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                welfarePop.dismiss();
                setDotShow("1");
                if (currentTab == 0)
                    view_dot.setVisibility(View.VISIBLE);
            }
        });

        // Restores full window alpha however the popup is dismissed.
        welfarePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.65f;
        context.getWindow().setAttributes(lp);
        // Overrides the focusable flag given to the constructor. Outside touches do not dismiss
        // it, so the close button or the body must be used.
        welfarePop.setFocusable(false);
        welfarePop.setTouchable(true);
        welfarePop.setOutsideTouchable(false);
        welfarePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        welfarePop.setAnimationStyle(R.style.pop_insert_from_bottom);
        // Centred over the activity's root layout.
        welfarePop.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void showWelfare() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("welfare_data",//保存提提示配置参数的
                Activity.MODE_PRIVATE);
        // An iftanchu value of "1" means the stored item should pop up. Any other value, including
        // a missing key, only marks the dot.
        String iftanchu = sharedPreferences.getString("iftanchu", "");
        if ("1".equals(iftanchu)) {
            //进行弹窗
            WelFareData data = new WelFareData();
            data.title = sharedPreferences.getString("title", "");
            data.descinfo = sharedPreferences.getString("descinfo", "");
            data.tflag = sharedPreferences.getString("tflag", "");
            data.htmlurl = sharedPreferences.getString("htmlurl", "");
            data.imgurl = sharedPreferences.getString("imgurl", "");
            data.mediaurl = sharedPreferences.getString("mediaurl", "");

            // The old popup is closed first because showWelfarePop replaces the field without
            // dismissing.
            if (welfarePop != null && welfarePop.isShowing())
                welfarePop.dismiss();
            String isread = sharedPreferences.getString("isread", "");
            // A missing isread reads as "", so the popup shows unless the item was explicitly
            // marked "1".
            if (!isread.equals("1")) {
                showWelfarePop(data);
            }
        } else {//否则红点显示为1
            setDotShow("1");
            if (currentTab == 0)
                view_dot.setVisibility(View.VISIBLE);
        }
    }

    final void setDotShow(String value) {//设置红点显示标记
        SharedPreferences sharedPreferences = context.getSharedPreferences("welfare_data",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("show_dot", value);//值为1是显示红点，用的时候是默认是"0"
        // commit writes synchronously, so a getDotShow that follows sees the new value.
        edit.commit();
    }

    private String getDotShow() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("welfare_data",
                Activity.MODE_PRIVATE);
        // A missing key reads as "0", meaning no dot.
        return sharedPreferences.getString("show_dot", "0");
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = context.getSharedPreferences("welfare_data",
                Activity.MODE_PRIVATE);
        // Closes a popup still open when isread has become "1" while the activity was away.
        if (welfarePop != null && welfarePop.isShowing()) {
            String isread = sharedPreferences.getString("isread", "");
            if (isread.equals("1"))
                welfarePop.dismiss();
        }
    }

    /**
     * The entrance shows on the chat tab while welfare is switched on, with its dot while an item
     * waits to be read.
     */
    private void updateWelfareEntrance() {
        // For example, on tab 0 with welfare on and show_dot "1", both views show. On tab 3 both
        // are hidden whatever the flags.
        boolean show = currentTab == 0 && new AppDefault().isShowWelfare();
        welfare_iv.setVisibility(show ? View.VISIBLE : View.GONE);
        view_dot.setVisibility(show && "1".equals(getDotShow()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Receives the 100 and 200 results that QueryConfigTask posts from its worker thread.
     */
    Handler handler = new StaticHandler(this);

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 100 means welfare is off: the entrance and dot are hidden on every tab.
            case 100:
                welfare_iv.setVisibility(View.GONE);
                view_dot.setVisibility(View.GONE);
                break;
            // 200 means welfare is on: the item query starts, and the icon shows only if the chat
            // tab is current. The dot is left as it was.
            case 200:
                new WelfareQuery(context).start();
                if (currentTab == 0)
                    welfare_iv.setVisibility(View.VISIBLE);
                break;
        }
    }


    public boolean queryconfig() {
        boolean show = false;
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        // Blocking socket call, so this method must run off the main thread, as QueryConfigTask
        // does.
        QueryChannelConfigResult queryChannelConfigResult = networkClient.socketBlockingRequest(QueryChannelConfigResult.class, new QueryChannelConfigParams());
        // A null result or non-zero code returns false and leaves the stored switch unchanged.
        if (queryChannelConfigResult != null) {
            int code = queryChannelConfigResult.code;
            if (code == 0) {
                // spareone "1" switches welfare off, and any other value switches it on. For
                // example, code 0 with spareone "0" stores true, returns true, and leads to
                // message 200.
                new AppDefault().setIsShowWelfare(!queryChannelConfigResult.result.spareone.equals("1"));
                if (!queryChannelConfigResult.result.spareone.equals("1")) {
                    show = true;
                } else {
                    show = false;
                }
            } else {
                show = false;
            }
        }
        return show;
    }

    /**
     * Runs queryconfig on a worker thread. It passes the outcome only through handler messages and
     * always returns null.
     */
    class QueryConfigTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            boolean show = queryconfig();
            if (show) {
                handler.sendEmptyMessage(200);
            } else {
                handler.sendEmptyMessage(100);
            }
            return null;
        }
    }
}
