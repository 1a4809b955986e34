/*
 * Connects the tools screen to the network: each confirmed command from the view delegate becomes
 * the matching ToolModel request. Its reply goes back to the delegate as a success or a server
 * error. One subscription, made in afterViews and disposed in onDestroy, carries every command for
 * the life of the screen.
 */
package com.obdevex.kids.ui.tool;

import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Operation;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;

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
 * The tools of one watch: its settings lists and the commands sent to it.
 */
@EActivity
public class ToolActivity extends BaseActivity {
    /**
     * Operation codes the delegate emits. All of them except the time code reuse Operation's
     * action values.
     */
    static final int OPERATION_LOC_MODE = Operation.ACTION_LOCATION_MODE;
    static final int OPERATION_VOLUME = Operation.ACTION_VOLUME;
    static final int OPERATION_TIME = 102;
    static final int OPERATION_SHUT_DOWN = Operation.ACTION_SHUT_DOWN;
    static final int OPERATION_RESET = Operation.ACTION_RESET_POWER;
    static final int OPERATION_RESTART = Operation.ACTION_RESET;
    static final int OPERATION_SEARCH = Operation.ACTION_SEARCH;
    static final int OPERATION_CHECK_BILL = Operation.ACTION_CHECK_BILL;

    @Bean(ToolViewDelegateImp.class)
    ToolViewDelegate viewDelegate;
    @Bean(ToolModelImp.class)
    ToolModel model;
    @Extra("terminal")
    Terminal terminal;
    private Disposable disposable;
    /**
     * The operation of the request in flight, for the result and error handlers.
     */
    private int operation;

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
        disposable = viewDelegate.onCommand().flatMap(new Function<Integer, ObservableSource<BasicResult>>() {
            @Override
            public ObservableSource<BasicResult> apply(@NonNull Integer op) throws Exception {
                // Stored before the request so the error and result handlers can name the
                // operation. It holds the most recent command.
                operation = op;
                switch (op) {
                    case OPERATION_LOC_MODE:
                        return model.setLocMode(terminal, viewDelegate.getWorkMode());
                    case OPERATION_VOLUME:
                        // Reads the bars of the volume dialog, ring first, then call.
                        int[] volume = viewDelegate.getVolume();
                        return model.setVolume(terminal, volume[0], volume[1]);
                    case OPERATION_TIME:
                        return model.setTime(terminal);
                    case OPERATION_SHUT_DOWN:
                        return model.shutDown(terminal);
                    case OPERATION_RESTART:
                        return model.restart(terminal);
                    case OPERATION_SEARCH:
                        return model.search(terminal);
                    case OPERATION_CHECK_BILL:
                        return model.checkBill(terminal);
                    // OPERATION_RESET, and any code not listed above, lands here and sends the
                    // reset request.
                    default:
                        return model.reset(terminal);
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            // retry() resubscribes to the command stream after an error, so one failed request
            // does not stop later commands. This handler runs first, once for each error.
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                viewDelegate.onNetworkError(operation);
            }
        }).retry().subscribe(new Consumer<BasicResult>() {
            @Override
            public void accept(@NonNull BasicResult basicResult) throws Exception {
                // Code 0 counts as success. Any other code goes to onServerError together with
                // that code.
                if (basicResult.code == 0) {
                    viewDelegate.commandSuccess(operation);
                } else {
                    viewDelegate.onServerError(operation, basicResult.code);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing ends the command subscription, so no reply reaches the delegate after the
        // screen is destroyed.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }
}
