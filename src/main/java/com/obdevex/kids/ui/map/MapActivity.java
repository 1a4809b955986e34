/*
 * Wires the map screen's delegate to its model once the views are ready. One-shot loads fetch the
 * watch's last position and its step count. The delegate's click streams for locate now and for
 * the day track are each flat-mapped to a model request. The phone's own position flows from the
 * model to the delegate while the user has it switched on. All subscriptions share
 * compositeDisposable, which onDestroy disposes before stopping phone location.
 */
package com.obdevex.kids.ui.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.LocationActiveResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.LocusResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.utils.PromptUtil;

import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * A watch on the map: its last position, locate now, a day's track and the phone's own position.
 */
@EActivity
public class MapActivity extends BaseActivity {

    @Bean(MapModelImp.class)
    MapModel model;

    @Bean(MapViewDelegateImp.class)
    MapViewDelegate viewDelegate;

    @Extra("terminal")
    Terminal terminal;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Error handler for the one-shot loads: a failure is only logged, and the screen keeps
     * whatever it already shows.
     */
    private static final Consumer<Throwable> IGNORE = new Consumer<Throwable>() {
        @Override
        public void accept(@NonNull Throwable throwable) throws Exception {
            throwable.printStackTrace();
        }
    };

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
        // The delegate's map listeners use the info window made here, so this goes first.
        viewDelegate.setTerminal(terminal);
        // getLocation emits at most one item; an unusable answer completes empty and nothing is
        // drawn.
        compositeDisposable.add(model.getLocation(terminal.terminalid).subscribe(new Consumer<LocationResult.Data>() {
            @Override
            public void accept(@NonNull LocationResult.Data data) throws Exception {
                viewDelegate.showLastLocation(data, true);
            }
        }, IGNORE));
        compositeDisposable.add(model.getStepCount(terminal.terminalid).subscribe(new Consumer<QueryStepDayListResult.Data>() {
            @Override
            public void accept(@NonNull QueryStepDayListResult.Data data) throws Exception {
                viewDelegate.setStepCount(data);
            }
        }, IGNORE));
        // Each click starts a request. On an error, doOnError tells the delegate null and retry
        // subscribes to the click stream again, so a failed request does not end the button.
        // Without retry, the first error would end the subscription and later clicks would do
        // nothing.
        compositeDisposable.add(viewDelegate.onClickLocation()
                .flatMap(new Function<Object, ObservableSource<LocationActiveResult.Result>>() {
                    @Override
                    public ObservableSource<LocationActiveResult.Result> apply(@NonNull Object o) throws Exception {
                        return model.requestLocation(terminal);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Lets the delegate take the next request.
                        viewDelegate.locationResult(null);
                    }
                })
                .retry()
                .subscribe(new Consumer<LocationActiveResult.Result>() {
                    @Override
                    public void accept(@NonNull LocationActiveResult.Result result) throws Exception {
                        viewDelegate.locationResult(result);
                    }
                }));
        // Same retry pattern as locate now: an error hides the progress and shows a toast, then
        // the click stream is subscribed again so the next track request still works.
        compositeDisposable.add(viewDelegate.onClickLocus()
                .flatMap(new Function<String[], ObservableSource<List<LocusResult.Data>>>() {
                    @Override
                    public ObservableSource<List<LocusResult.Data>> apply(@NonNull String[] times) throws Exception {
                        // times[2] has to be an integer string, because getLocus parses it; a bad
                        // value fails this stream, and the handlers below treat that like any
                        // other error.
                        return model.getLocus(terminal.terminalid, times);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The delegate showed the progress when it asked.
                        hideProgress();
                        PromptUtil.toast(MapActivity.this, R.string.app_no_connection);
                    }
                })
                .retry()
                .subscribe(new Consumer<List<LocusResult.Data>>() {
                    @Override
                    public void accept(@NonNull List<LocusResult.Data> data) throws Exception {
                        viewDelegate.locusResult(data);
                    }
                }));
        // Positions only arrive after startPhoneLocation, which runs on a switch-on click when
        // permission is held, or after the permission is granted.
        compositeDisposable.add(model.onPhoneLocationChanged().subscribe(new Consumer<double[]>() {
            @Override
            public void accept(@NonNull double[] latlng) throws Exception {
                viewDelegate.phoneLocationResult(latlng);
            }
        }));
        compositeDisposable.add(viewDelegate.onClickPhoneLocation().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean show) throws Exception {
                // false switches off. true starts at once when fine location is already granted;
                // otherwise it asks for the permission and onRequestPermissionsResult starts it.
                if (!show) {
                    model.stopPhoneLocation();
                } else if (ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    model.startPhoneLocation();
                } else {
                    ActivityCompat.requestPermissions(MapActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                }
            }
        }));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions,
            @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission request is ever made, so the request code is not checked; an empty
        // result, as from a cancelled request, starts nothing.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            model.startPhoneLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
        // Phone location runs outside the disposables, so it is stopped separately.
        model.stopPhoneLocation();
    }
}
