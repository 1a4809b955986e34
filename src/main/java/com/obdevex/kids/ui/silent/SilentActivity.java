/*
 * Screen that edits a single silence or do-not-disturb schedule and saves it. The view delegate
 * shows the schedule and emits the edited object on each valid save click. `flatMap` turns that
 * object into an add or update call on the model. A reply with code 0 posts `REFRESH_LIST` on
 * `RxBus` and closes the screen; any other code or a network failure is reported back to the
 * delegate. The `silent` object is shared with the delegate, which edits it in place.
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

import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class SilentActivity extends BaseActivity {
    /**
     * These two codes tell the delegate's error callbacks which request failed.
     */
    static final int OPERATION_UPDATE = 100;
    static final int OPERATION_ADD = 101;
    @Bean(SilentViewDelegateImp.class)
    SilentViewDelegate viewDelegate;
    @Bean(SilentModelImp.class)
    SilentModel model;
    @Extra("mode")
    int mode;
    @Extra("silent")
    QuerySilenceResult.Data silent;
    @Extra("terminal")
    Terminal terminal;
    private Disposable disposable;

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
        // The injected SilentModelImp is kept unless mode is 1, in which case DisturbModelImp_
        // replaces it.
        if (mode == 1) {
            model = DisturbModelImp_.getInstance_(this);
        }
    }

    @AfterViews
    void afterViews() {
        // With no schedule passed in, a new one is built: 08:00–12:00, enabled, and `week` 62 =
        // 2+4+8+16+32, which sets the Monday through Friday bits. Its `silenceid` stays null, so
        // saving takes the add path.
        if (silent == null) {
            silent = new QuerySilenceResult.Data();
            silent.begintime = "08:00";
            silent.endtime = "12:00";
            silent.week = 62;
            silent.isopen = 1;
        }

        viewDelegate.setData(silent);
        disposable = viewDelegate.onSave().flatMap(new Function<QuerySilenceResult.Data, ObservableSource<BasicResult>>() {
            @Override
            public ObservableSource<BasicResult> apply(@NonNull QuerySilenceResult.Data data) throws Exception {
                // `data` and `silent` are the same instance, because `setData` stores `silent` and
                // the delegate's `onSave` returns that stored object. So `silenceid` decides
                // between add (null) and update.
                return silent.silenceid == null ? model.add(data, terminal) : model.update(data, terminal);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                if (silent.silenceid == null) viewDelegate.onNetworkError(OPERATION_ADD);
                else viewDelegate.onNetworkError(OPERATION_UPDATE);
            }
        }).retry().subscribe(new Consumer<BasicResult>() {
            @Override
            public void accept(@NonNull BasicResult basicResult) throws Exception {
                // Only code 0 counts as success. Other codes leave the screen open, and the
                // delegate re-enables saving.
                if (basicResult.code == 0) {
                    RxBus.getInstance().post(Event.REFRESH_LIST);
                    finish();
                } else if (silent.silenceid == null) {
                    viewDelegate.onServerError(OPERATION_ADD, basicResult.code);
                } else {
                    viewDelegate.onServerError(OPERATION_UPDATE, basicResult.code);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the click subscription so it stops calling the model or `finish()` after the
        // activity is gone.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }
}
