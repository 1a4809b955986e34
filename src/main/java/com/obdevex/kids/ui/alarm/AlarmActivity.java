/*
 * Links the alarm editor view to the model. Each save click from the view becomes an add or update
 * request. A zero result code posts REFRESH_LIST on RxBus and closes the screen, while other codes
 * and network errors go back to the view. The single subscription is kept in disposable and
 * released in onDestroy.
 */
package com.obdevex.kids.ui.alarm;

import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryAlarmResult;

import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Edits one alarm of a watch ("alarm", null for a new one) and saves it; the alarm list reloads on
 * REFRESH_LIST.
 */
@EActivity
public class AlarmActivity extends BaseActivity {
    /**
     * Tag passed to the view's error callbacks, so it can tell which action failed.
     */
    static final int OPERATION_SAVE = 100;
    @Bean(AlarmEditViewDelegateImp.class)
    AlarmEditViewDelegate viewDelegate;
    @Bean(AlarmEditModelImp.class)
    AlarmEditModel model;
    @Extra("terminal")
    Terminal terminal;
    @Extra("alarm")
    QueryAlarmResult.Data alarm;
    private Disposable disposable;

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
        // A new alarm: 07:00 on weekdays (62), switched on, with no alarmid so saving adds it.
        if (alarm == null) {
            alarm = new QueryAlarmResult.Data();
            alarm.time = "07:00";
            alarm.week = 62;
            alarm.isopen = 1;
            alarm.name = "";
        }
        viewDelegate.setData(alarm);
        // afterViews must have run setData first, because the view's save handler writes into the
        // alarm object it was given.
        disposable = viewDelegate.onSave().flatMap(new Function<QueryAlarmResult.Data, ObservableSource<BasicResult>>() {
            @Override
            public ObservableSource<BasicResult> apply(@NonNull QueryAlarmResult.Data data) throws Exception {
                // Add or update is chosen per click, so after a failed add the alarm still has no
                // alarmid and the next click adds again.
                return data.alarmid == null ? model.add(data, terminal) : model.update(data, terminal);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // The view re-enables its save button here. The retry below then resubscribes to
                // the click stream, so later clicks still save, but the failed request is not sent
                // again by itself.
                viewDelegate.onNetworkError(OPERATION_SAVE);
            }
        }).retry().subscribe(new Consumer<BasicResult>() {
            @Override
            public void accept(@NonNull BasicResult basicResult) throws Exception {
                // Zero means success. Any other code is passed to the view, which turns save back
                // on so the user can try again.
                if (basicResult.code == 0) {
                    RxBus.getInstance().post(Event.REFRESH_LIST);
                    finish();
                } else {
                    viewDelegate.onServerError(OPERATION_SAVE, basicResult.code);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disposable stays null if afterViews never ran, hence the check.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }
}
