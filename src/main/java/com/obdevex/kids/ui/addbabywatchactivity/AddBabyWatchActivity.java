/*
 * Hosts the add-watch screen: the injected view delegate and model are handed to BaseActivity
 * through getViewDelegate and getModel. The imei extra goes to the delegate once injection is
 * done. The activity listens on the default EventBus from afterViews until onDestroy, and it
 * forwards every activity result to the delegate.
 */
package com.obdevex.kids.ui.addbabywatchactivity;

import android.content.Intent;

import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.ViewDelegate;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The add-watch form for the code in the "imei" extra; closes when the watch has been added.
 */
@EActivity
public class AddBabyWatchActivity extends BaseActivity {
    @Bean(AddBabyWatchViewDelegateImp.class)
    AddBabyWatchViewDelegate viewDelegate;
    @Bean(AddBabyWatchModelImp.class)
    AddBabyWatchModel model;
    @Extra("imei")
    String imei;

    @Override
    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public Model getModel() {
        return model;
    }

    /**
     * Runs after the beans and extras are injected and before the views are bound, so the delegate
     * has the imei before its screen is set up.
     */
    @AfterInject
    void afterInject() {
        viewDelegate.setImei(imei);
    }

    @AfterViews
    void afterViews() {
        EventBus.getDefault().register(this);
    }

    public void onEvent(Event event) {
        if (event == Event.BACK_HOMEACTIVITY) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The delegate handles the results of the screens it starts; the activity itself does
        // nothing with them.
        viewDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in afterViews, so the bus drops its reference to the destroyed
        // activity and stops calling onEvent.
        EventBus.getDefault().unregister(this);
    }
}
