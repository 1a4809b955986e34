/*
 * Wires the view delegate's streams to the models. A pull or a reload event loads the list, and
 * delete and update events each send a request. RxBus REFRESH_LIST events feed into reload.
 * afterInject swaps both models for the do-not-disturb ones when mode is 1, which is done before
 * afterViews subscribes. Every subscription goes into one CompositeDisposable that is disposed in
 * onDestroy.
 */
package com.obdevex.kids.ui.silent;

import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QuerySilenceResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The silent periods ("mode" 0) or do-not-disturb periods ("mode" 1) of a watch. The list reloads
 * on a pull, after a delete and on REFRESH_LIST (posted by SilentActivity).
 */
@EActivity
public class SilentListActivity extends BaseActivity {
    /**
     * Operation codes passed to the delegate's error callbacks so it can tell which request
     * failed.
     */
    static final int OPERATION_LIST = 100;
    static final int OPERATION_DELETE = 101;
    static final int OPERATION_UPDATE = 102;
    @Bean(SilentListViewDelegateImp.class)
    SilentListViewDelegate viewDelegate;
    @Bean(SilentListModelImp.class)
    SilentListModel model;
    /**
     * Used only for updates; deletes go through model.
     */
    @Bean(SilentModelImp.class)
    SilentModel silentModel;
    @Extra("mode")
    int mode;
    @Extra("terminal")
    Terminal terminal;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Lets a delete, a failed update or a bus event run the same load path as a pull.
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

    @AfterInject
    void afterInject() {
        if (mode == 1) {
            // This runs after injection, so these generated instances replace the silent models
            // the @Bean fields received.
            model = DisturbListModelImp_.getInstance_(this);
            silentModel = DisturbModelImp_.getInstance_(this);
        }
    }

    @AfterViews
    void afterViews() {
        viewDelegate.setTerminal(terminal, mode);
        compositeDisposable.add(Observable.merge(viewDelegate.onRefresh(), reload)
                .flatMap(new Function<Object, ObservableSource<List<QuerySilenceResult.Data>>>() {
                    @Override
                    public ObservableSource<List<QuerySilenceResult.Data>> apply(@NonNull Object o) throws Exception {
                        return model.getList(terminal);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // retry resubscribes to the merged triggers after an error, so later pulls
                        // still work; the load that failed is not repeated.
                        viewDelegate.onNetworkError(OPERATION_LIST);
                    }
                })
                .retry()
                .subscribe(new Consumer<List<QuerySilenceResult.Data>>() {
                    @Override
                    public void accept(@NonNull List<QuerySilenceResult.Data> datas) throws Exception {
                        viewDelegate.setData(datas);
                    }
                }));
        compositeDisposable.add(request(viewDelegate.onDelete(), OPERATION_DELETE));
        compositeDisposable.add(request(viewDelegate.onUpdate(), OPERATION_UPDATE));
        // Any Event other than REFRESH_LIST is ignored.
        compositeDisposable.add(RxBus.getInstance().register(Event.class).subscribe(new Consumer<Event>() {
            @Override
            public void accept(@NonNull Event event) throws Exception {
                if (event == Event.REFRESH_LIST)
                    reload.onNext(event);
            }
        }));
    }

    /**
     * Sends a delete or a switch change; the list is reloaded after it, so it shows what the watch
     * keeps.
     */
    private Disposable request(Observable<QuerySilenceResult.Data> source, final int operation) {
        return source.flatMap(new Function<QuerySilenceResult.Data, ObservableSource<BasicResult>>() {
            @Override
            public ObservableSource<BasicResult> apply(@NonNull QuerySilenceResult.Data data) throws Exception {
                // Any operation other than delete goes to silentModel.update.
                return operation == OPERATION_DELETE ? model.delete(data, terminal) : silentModel.update(data, terminal);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // As with the list, retry keeps the delegate's stream subscribed after a failed
                // request.
                viewDelegate.onNetworkError(operation);
            }
        }).retry().subscribe(new Consumer<BasicResult>() {
            @Override
            public void accept(@NonNull BasicResult basicResult) throws Exception {
                // Example: a delete with code 0 only reloads. An update with code 3 reports
                // (OPERATION_UPDATE, 3) and reloads so the list shows the watch's values again. An
                // update with code 0 leaves the list as it is.
                if (basicResult.code != 0)
                    viewDelegate.onServerError(operation, basicResult.code);
                if (operation == OPERATION_DELETE || basicResult.code != 0)
                    reload.onNext(basicResult);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing ends every subscription added above, including the RxBus one.
        compositeDisposable.dispose();
    }
}
