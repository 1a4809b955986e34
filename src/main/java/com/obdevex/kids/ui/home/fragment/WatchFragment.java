/*
 * Shows the home tab for the paired watches: a pager of terminal cards, a page indicator, a
 * placeholder when there are no terminals, and an entry to the scanner. onCreateView builds the
 * views, one MapManager shared with the pager adapter and a CompositeDisposable, then initData
 * subscribes to HomeModel streams that push terminals, location, step counts and weather into the
 * adapter. Page swipes and terminal list refreshes both go through onTerminalSelected, which keeps
 * currentTerminal, the terminal each card action passes to the screen it opens. Map lifecycle
 * calls are forwarded to the MapManager, and every subscription is disposed in onDestroyView.
 */
package com.obdevex.kids.ui.home.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.dialog.LoadingDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.logic.HeartRateClient;
import com.obdevex.kids.logic.MapManager;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.network.response.HeartRateActiveResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.ui.growup.GrowUpActivity_;
import com.obdevex.kids.ui.home.HomeModel;
import com.obdevex.kids.ui.home.HomeViewDelegate;
import com.obdevex.kids.ui.home.TerminalPagerAdapter;
import com.obdevex.kids.ui.iknowledge.ChildQuestionActivity_;
import com.obdevex.kids.ui.map.MapActivity_;
import com.obdevex.kids.ui.oscardactivity.OscardActivity_;
import com.obdevex.kids.ui.pedometer.PedometerActivity_;
import com.obdevex.kids.ui.personalinfo.PersonalInfoActivity_;
import com.obdevex.kids.ui.phonebook.PhoneBookActivity_;
import com.obdevex.kids.ui.scan.ScanActivity_;
import com.obdevex.kids.ui.tool.ToolActivity_;
import com.obdevex.kids.ui.weather.WeatherActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.TerminalIndicator;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 手表根界面
 */
public class WatchFragment extends BaseFragment {


    private ViewPager terminals_pager;
    private TerminalPagerAdapter adapter;
    private HomeViewDelegate viewDelegate;
    private HomeModel model;
    /**
     * Terminal on the selected page, set only by onTerminalSelected; null until the first
     * non-empty terminal list arrives, and sent as the "terminal" extra by the card actions.
     */
    private Terminal currentTerminal;

    /**
     * place_holder and content_view are always toggled opposite each other by the size of the
     * terminal list; loading_ll is hidden by the first terminal emission.
     */
    private View loading_ll, place_holder, content_view;
    private TerminalIndicator indicator;
    private LinearLayout to_scan_activity;
    private MapManager mapManager;
    @Override
    public int getTabImageId() {
        return R.drawable.tab_watch;
    }

    @Override
    public int getTabTextId() {
        return R.string.child;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts require the host to be a BaseActivity whose delegate and model are a
        // HomeViewDelegate and a HomeModel, otherwise a ClassCastException is thrown here; model
        // must be set before onCreateView because initData reads it.
        viewDelegate = (HomeViewDelegate) ((BaseActivity) context).getViewDelegate();
        model = (HomeModel) ((BaseActivity) context).getModel();

    }

    @Override
    public void onDisplay() {
        // mapManager stays null until onCreateView, so display and hide hooks that run before the
        // view exists do nothing.
        if (mapManager != null) {
            mapManager.onResume();

        }
    }

    private void initData() {
        // Each terminal list emission ends the loading state, then either shows the placeholder
        // (empty list, adapter left untouched) or loads the list and reselects the page remembered
        // in lastIndex.
        Disposable disposable = model.getTerminals().subscribe(new Consumer<List<Terminal>>() {
            @Override
            public void accept(@NonNull List<Terminal> terminals) throws Exception {
                hideProgress();
                int size = terminals.size();
                if (size == 0) {
                    place_holder.setVisibility(View.VISIBLE);
                    content_view.setVisibility(View.INVISIBLE);
                } else {
                    place_holder.setVisibility(View.INVISIBLE);
                    content_view.setVisibility(View.VISIBLE);
                    adapter.setTerminals(terminals);
                    // Clamps the remembered page when the list shrinks, e.g. lastIndex 3 with a
                    // new list of 2 becomes 1, so the indicator shows 2 of 2 and terminals.get(1)
                    // is selected.
                    if (lastIndex >= size) {
                        lastIndex = size - 1;
                    }
                    indicator.setData(lastIndex + 1, size);
                    onTerminalSelected(terminals.get(lastIndex));
                }


            }
        });
        // Added to compositeDisposable so onDestroyView cancels it; the disposable container must
        // already exist when initData runs.
        compositeDisposable.add(disposable);
        // The location, step count and weather streams only hand each update to the adapter and
        // never change currentTerminal.
        disposable = model.onLocationChange().subscribe(new Consumer<LocationResult.Data>() {
            @Override
            public void accept(@NonNull LocationResult.Data data) throws Exception {
                adapter.setLocation(data);
            }
        });
        compositeDisposable.add(disposable);
        disposable = model.onStepCountChange().subscribe(new Consumer<QueryStepDayListResult.Data>() {
            @Override
            public void accept(@NonNull QueryStepDayListResult.Data data) throws Exception {
                adapter.setStepCount(data);
            }
        });
        compositeDisposable.add(disposable);
        disposable = model.onWeatherChange().subscribe(new Consumer<Weather>() {
            @Override
            public void accept(@NonNull Weather weather) throws Exception {
                adapter.setWeather(weather);
            }
        });
        compositeDisposable.add(disposable);
    }
    @Override
    public void onHide() {
        super.onHide();
        if (mapManager != null) {
            mapManager.onPause();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_watch, container, false);

        loading_iv = rootView.findViewById(R.id.loading_iv);
        loading_ll = rootView.findViewById(R.id.loading_ll);
        place_holder = rootView.findViewById(R.id.place_holder);
        content_view = rootView.findViewById(R.id.content_view);
        to_scan_activity = (LinearLayout) rootView.findViewById(R.id.to_scan_activity);

        //构建地图
        mapManager = new MapManager();
        // Passes the saved state to the map; it is built before the adapter because the adapter
        // receives this same instance.
        mapManager.onCreate(savedInstanceState);

        //构建viewpager
        terminals_pager = (ViewPager) rootView.findViewById(R.id.terminals_pager);
        // Keeps two pages on each side of the current one alive, so nearby cards and their map
        // views are not rebuilt on every swipe.
        terminals_pager.setOffscreenPageLimit(2);
        adapter = new TerminalPagerAdapter(inflater, mapManager);
        terminals_pager.setAdapter(adapter);

        //页面指示器
        indicator = (TerminalIndicator) rootView.findViewById(R.id.indicator);
        // Created before the listeners and initData, which add subscriptions to it; a new one is
        // made each time the view is rebuilt because onDestroyView disposes the old one.
        compositeDisposable = new CompositeDisposable();

        terminals_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored so the next terminal list emission reselects this page instead of the
                // first; the indicator is 1-based.
                lastIndex = position;
                indicator.setData(position + 1);
                Terminal terminal = adapter.getCurrentTerminal(position);
                onTerminalSelected(terminal);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // showSufei runs only once the pager is idle, and hideSufei while it is being
                // dragged or settling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    adapter.showSufei();
                } else {
                    adapter.hideSufei();
                }
            }
        });

        adapter.setListener(new TerminalPagerAdapter.Listener() {

            @Override
            public void onClickIcon() {
                Intent intent = new Intent(getContext(), PersonalInfoActivity_.class);
                intent.putExtra("terminal", currentTerminal);
                intent.putExtra("home", true);
                startActivity(intent);
            }

            @Override
            public void onClickCall() {
                CallManager.checkVideoPayState(currentTerminal);
            }

            @Override
            public void onClickPhoneBook() {
                startAct(PhoneBookActivity_.class);
            }

            @Override
            public void onClickTools() {
                //工具箱
                startAct(ToolActivity_.class);
            }

            @Override
            public void onClickMap() {
                // 地图
                startAct(MapActivity_.class);
            }

            @Override
            public void onClickPedometer() {
                //计步器
                startAct(PedometerActivity_.class);

            }

            @Override
            public void onClickWeather() {
                //天气
                startAct(WeatherActivity_.class);
            }

            @Override
            public void onClickGrowUp() {
                //成长记录
                startAct(GrowUpActivity_.class);
            }

            @Override
            public void onClickOscard() {

                //奥卡
                startAct(OscardActivity_.class);

            }

            @Override
            public void onClickQuestion() {
                //我问
                startAct(ChildQuestionActivity_.class);
            }

            @Override
            public void onClickHeartRate() {
                //心率: the rate, or that the watch is still measuring, offline or powered off
                AppDefault appDefault = new AppDefault();
                // User key and id come from a new AppDefault; currentTerminal must be non-null
                // here, and adding the subscription to compositeDisposable drops a reply that
                // arrives after the view is destroyed.
                compositeDisposable.add(new HeartRateClient(appDefault.getUserkey(), appDefault.getUserid(), currentTerminal.terminalid)
                        .queryHeartRate()
                        .subscribe(new Consumer<HeartRateActiveResult.Result>() {
                            @Override
                            public void accept(@NonNull HeartRateActiveResult.Result result) throws Exception {
                                // Power-off is tested first, so a result with both flags set
                                // reports the watch as off; only a result with neither flag shows
                                // the heart rate value.
                                if (result.isPowerOff) {
                                    PromptUtil.toast(getContext(), R.string.call_watch_off);
                                } else if (result.isOnLine) {
                                    PromptUtil.toast(getContext(), R.string.call_heart_rate_measuring);
                                } else {
                                    PromptUtil.toast(getContext(), getString(R.string.call_heart_rate, result.content.heartrate));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                // Any request failure shows the same no-connection toast, whatever
                                // its cause.
                                PromptUtil.toast(getContext(), R.string.app_no_connection);
                            }
                        }));
            }

            @Override
            public void onClickActionButton11() {

            }
        });
        to_scan_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner opens only when the camera permission check returns true; otherwise
                // the tap does nothing further here.
                if (PermissionsUtil.checkCameraPermission(getActivity(), true)) {
                    Intent intent = new Intent(getActivity(), ScanActivity_.class);
                    startActivity(intent);
                }
            }
        });
        // Runs last because its callbacks use the pager adapter, indicator and placeholder views
        // assigned above.
        initData();
        return rootView;
    }
    /**
     * 0-based index of the last selected page, starting at 0; kept across terminal list refreshes.
     */
    private int lastIndex;

    private void onTerminalSelected(Terminal terminal) {
        // For the same terminalid only the reference is replaced with the fresh object and the
        // model is not told; a first selection or a different id also calls
        // model.setCurrentTerminal. Requires terminalid of the current terminal to be non-null.
        if (currentTerminal != null && currentTerminal.terminalid.equals(terminal.terminalid)) {
            currentTerminal = terminal;
        } else {
            currentTerminal = terminal;
            model.setCurrentTerminal(terminal);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes onCreateView ran, since mapManager is used without a null check.
        mapManager.onDestroy();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapManager.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapManager.onLowMemory();
    }

    /**
     * Opens the given screen with currentTerminal as the "terminal" extra, which is how each card
     * action tells it which watch to show.
     */
    private void startAct(Class<? extends Activity> clazz) {
        Intent intent = new Intent(getContext(), clazz);
        intent.putExtra("terminal", currentTerminal);
        startActivity(intent);
    }

    private Animator animator;

    /**
     * Keeps the animator so hideProgress can end it.
     */
    private void showProgress() {
        loading_ll.setVisibility(View.VISIBLE);
        animator = LoadingDialog.startLoadingAnimation(loading_iv);
    }

    private void hideProgress() {
        // Acts only while the overlay is visible, so later terminal emissions do not end the
        // animator again.
        if (loading_ll.getVisibility() == View.VISIBLE) {
            loading_ll.setVisibility(View.INVISIBLE);
            if (animator != null) {
                animator.end();
            }
        }
    }

    private View loading_iv;
    private CompositeDisposable compositeDisposable;
}
