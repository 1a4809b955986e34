/*
 * Screen controller that joins the alarm list view delegate to the alarm model for one terminal.
 * afterViews subscribes to the delegate's refresh, update and delete streams and sends each event
 * to the model. Results or failures go back to the delegate, tagged with an OPERATION_ code. A
 * REFRESH_LIST event on the bus triggers a one-off reload. Every subscription goes into
 * compositeDisposable, which onDestroy disposes, so no result reaches the views after the screen
 * is gone.
 */
package com.obdevex.kids.ui.alarmlist;

import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryAlarmResult;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class AlarmListActivity extends BaseActivity {

    /**
     * Passed to onNetworkError and onServerError so the delegate can tell which request failed.
     */
    static final int OPERATION_LIST = 100;
    static final int OPERATION_DELETE = 101;
    static final int OPERATION_UPDATE = 102;

    /**
     * The terminal that every request and the title refer to; setTerminal reads its name, so the
     * launching intent must carry it.
     */
    @Extra("terminal")
    Terminal terminal;

    @Bean(AlarmViewDelegateImp.class)
    AlarmViewDelegate viewDelegate;

    @Bean(AlarmModelImp.class)
    AlarmModel model;

    CompositeDisposable compositeDisposable;
    /**
     * Holds the alarm whose delete request is in flight, for the success handler to remove.
     */
    QueryAlarmResult.Data deletingAlarm;

    @Override
    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public Model getModel() {
        return model;
    }

    @AfterViews
    void afterViews() {
        // Created before any subscription; refreshData adds to it, so refreshData must not run
        // before this line, and it is only reached through the bus subscription made below.
        compositeDisposable = new CompositeDisposable();

        viewDelegate.setTerminal(terminal);

        // 列表 刷新
        Disposable listDisposable = viewDelegate.onRefresh()
                .flatMap(new Function<Object, ObservableSource<List<QueryAlarmResult.Data>>>() {
                    // flatMap lets a new swipe start a request while an earlier one is pending,
                    // and each reply is applied as it arrives.
                    @Override
                    public ObservableSource<List<QueryAlarmResult.Data>> apply(@NonNull Object o) throws Exception {
                        viewDelegate.setAddButtonEnable(false);
                        return model.getAlarms(terminal);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    // After the delegate is told, retry resubscribes from the start, including the
                    // refresh stream, so it waits for the next swipe instead of ending.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // socket error
                        viewDelegate.onNetworkError(OPERATION_LIST);
                    }
                })
                .retry()
                .subscribe(new Consumer<List<QueryAlarmResult.Data>>() {
                    @Override
                    public void accept(@NonNull List<QueryAlarmResult.Data> datas) throws Exception {
                        viewDelegate.setData(datas);
                    }
                });

        compositeDisposable.add(listDisposable);

        // 更新 alarm
        Disposable updateDisposable = viewDelegate.onUpdate()
                .flatMap(new Function<QueryAlarmResult.Data, ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull QueryAlarmResult.Data data) throws Exception {
                        // Several switch toggles can be in flight at once, and each reply is
                        // checked on its own.
                        return model.update(data, terminal);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        viewDelegate.onNetworkError(OPERATION_UPDATE);
                    }
                })
                .retry()
                .subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(@NonNull BasicResult basicResult) throws Exception {
                        // Code 0 means success; any other code goes to the delegate together with
                        // the operation tag.
                        if (basicResult.code == 0) {
                            viewDelegate.updateSuccess();
                        } else {
                            viewDelegate.onServerError(OPERATION_UPDATE, basicResult.code);
                        }
                    }
                });
        compositeDisposable.add(updateDisposable);

        // 删除 闹钟
        Disposable deleteDisposable = viewDelegate.onDelete()
                .concatMap(new Function<QueryAlarmResult.Data, ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull QueryAlarmResult.Data data) throws Exception {
                        // Set before the request so the success handler knows which item to
                        // remove: concatMap sends the next delete only after this one's reply.
                        // retry below keeps this stream alive after a network error too.
                        deletingAlarm = data;
                        return model.delete(data, terminal);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        viewDelegate.onNetworkError(OPERATION_DELETE);
                    }
                })
                .retry()
                .subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(@NonNull BasicResult basicResult) throws Exception {
                        if (basicResult.code == 0) {
                            viewDelegate.deleteSuccess(deletingAlarm);
                        } else {
                            // On a server error the alarm stays in the list, since deleteSuccess
                            // is not called.
                            viewDelegate.onServerError(OPERATION_DELETE, basicResult.code);
                        }
                    }
                });
        compositeDisposable.add(deleteDisposable);

        // 添加闹钟 返回刷新 list
        Disposable registerDisposable = RxBus.getInstance()
                .register(Event.class)
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(@NonNull Event event) throws Exception {
                        // Only REFRESH_LIST is handled; other events are ignored here.
                        switch (event) {
                            case REFRESH_LIST:
                                refreshData();
                                break;
                        }
                    }
                });
        compositeDisposable.add(registerDisposable);

    }

    /**
     * Reloads outside the swipe stream, so a failure here ends only this request while the swipe
     * and other streams keep running.
     */
    private void refreshData() {
        viewDelegate.setAddButtonEnable(false);
        model.getAlarms(terminal)
                .subscribe(new Observer<List<QueryAlarmResult.Data>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Added in onSubscribe so onDestroy can cancel a reload still in flight.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull List<QueryAlarmResult.Data> datas) {
                        viewDelegate.setData(datas);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // socket error
                        viewDelegate.onNetworkError(OPERATION_LIST);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // compositeDisposable is still null if the activity is destroyed before afterViews ran.
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }

}
