/*
 * Drives the fence list screen with three subscriptions held in one CompositeDisposable. Pulls
 * from the view and signals on the reload subject fetch the list. Delete requests from the view go
 * to the model, and every delete reply, success or not, triggers a reload. RxBus REFRESH_LIST
 * events also feed reload. All three subscriptions are disposed in onDestroy.
 */
package com.obdevex.kids.ui.fencing;

import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.FencingListResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The safe areas of a watch. The list reloads on a pull, after a delete and on REFRESH_LIST
 * (posted by FencingActivity).
 */
@EActivity
public class FencingListActivity extends BaseActivity {
    /**
     * Tags passed to the view's error callbacks, telling a failed load from a failed delete.
     */
    static final int OPERATION_LIST = 100;
    static final int OPERATION_DELETE = 101;
    @Bean(FencingListViewDelegateImp.class)
    FencingListViewDelegate viewDelegate;
    @Bean(FencingListModelImp.class)
    FencingListModel model;
    @Extra("terminal")
    Terminal terminal;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * A trigger only: the value pushed in is ignored, and anything pushed before the subscription
     * in afterViews is lost.
     */
    private final PublishSubject<Object> reload = PublishSubject.create();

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
        viewDelegate.setTerminal(terminal);
        // Each pull or reload starts a new fetch through flatMap, and each reply replaces the
        // whole list in the view.
        compositeDisposable.add(Observable.merge(viewDelegate.onRefresh(), reload)
                .flatMap(new Function<Object, ObservableSource<List<FencingListResult.Data>>>() {
                    @Override
                    public ObservableSource<List<FencingListResult.Data>> apply(@NonNull Object o) throws Exception {
                        return model.getFencings(terminal);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // After telling the view, retry resubscribes to the merged source, so
                        // later pulls and reloads still work; the failed fetch itself is not
                        // repeated.
                        viewDelegate.onNetworkError(OPERATION_LIST);
                    }
                })
                .retry()
                .subscribe(new Consumer<List<FencingListResult.Data>>() {
                    @Override
                    public void accept(@NonNull List<FencingListResult.Data> datas) throws Exception {
                        // The model turns a nonzero code or missing result into an empty list, so
                        // the view gets a list here.
                        viewDelegate.setData(datas);
                    }
                }));
        compositeDisposable.add(viewDelegate.onDelete()
                .flatMap(new Function<FencingListResult.Data, ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull FencingListResult.Data data) throws Exception {
                        // The fence record from the adapter is sent as-is; the model uses only its
                        // relationId.
                        return model.delete(data);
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
                        // A nonzero code is reported, yet the list reloads either way, so it shows
                        // what the server now holds.
                        if (basicResult.code != 0)
                            viewDelegate.onServerError(OPERATION_DELETE, basicResult.code);
                        reload.onNext(basicResult);
                    }
                }));
        // Every Event type reaches this consumer; only REFRESH_LIST triggers a reload.
        compositeDisposable.add(RxBus.getInstance().register(Event.class).subscribe(new Consumer<Event>() {
            @Override
            public void accept(@NonNull Event event) throws Exception {
                if (event == Event.REFRESH_LIST)
                    reload.onNext(event);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes all three chains at once, which also stops RxBus from calling into the
        // destroyed activity.
        compositeDisposable.dispose();
    }
}
