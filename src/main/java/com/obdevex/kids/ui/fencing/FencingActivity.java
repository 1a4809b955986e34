/*
 * Runs the screen for creating or editing one geofence of a terminal, wiring the view delegate's
 * event streams to the model's network calls. afterViews fills in a default circle when no fence
 * was passed, asks for the watch position for a new fence, hands terminal and fence to the
 * delegate, then subscribes to save clicks and to map-centre changes. A fence with no id is saved
 * through add and any other through update. A zero result code posts a refresh on the bus and
 * closes the screen. Each subscription goes into one CompositeDisposable that onDestroy disposes.
 */
package com.obdevex.kids.ui.fencing;

import android.content.pm.PackageManager;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.FencingListResult;
import com.obdevex.kids.network.response.LocationResult;

import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class FencingActivity extends BaseActivity {

    @Bean(FencingModelImp.class)
    FencingModel model;

    @Bean(FencingViewDelegateImp.class)
    FencingViewDelegate viewDelegate;

    @Extra("terminal")
    Terminal terminal;

    @Extra("fencing")
    FencingListResult.Data fencing;

    private CompositeDisposable compositeDisposable;

    /**
     * Operation codes passed back to the delegate so its error handlers can tell an update from an
     * add.
     */
    static final int OPERATION_UPDATE = 100;
    static final int OPERATION_ADD = 101;

    @Override
    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public Model getModel() {
        return model;
    }

    @AfterViews
    void afterViews(){
        // With no fence passed in, a circle of radius 500 is prepared. The delegate shows it as
        // diameter 1000 and, since fencingdesc is still null, opens it in edit mode.
        if (fencing == null){
            fencing = new FencingListResult.Data();
            fencing.fencingname = getString(R.string.tool_safearea);
            fencing.fencingtype = 1;
            fencing.radius = 500;
        }
        // Created before requestWatchLocation, which adds its subscription here.
        compositeDisposable = new CompositeDisposable();
        // Only a new fence starts at the watch; a stored one stays centred on itself.
        if (fencing.fencingdesc == null)
            requestWatchLocation();
        viewDelegate.setTerminal(terminal);
        viewDelegate.setData(fencing);
        // The delegate's collectionData fills and returns the same object given to setData, so
        // data here is this fencing, and its fencingid still tells add from update.
        Disposable disposable = viewDelegate.onSave()
                .flatMap(new Function<FencingListResult.Data, ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull FencingListResult.Data data) throws Exception {
                        return fencing.fencingid == null ? model.add(data, terminal) : model.update(data, terminal);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // On a network error the delegate re-enables the save button, and retry
                        // then resubscribes to the click stream so the next tap tries again.
                        if (fencing.fencingid == null)
                            viewDelegate.onNetworkError(OPERATION_ADD);
                        else
                            viewDelegate.onNetworkError(OPERATION_UPDATE);
                    }
                })
                .retry()
                .subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(@NonNull BasicResult basicResult) throws Exception {
                        // Code 0 counts as success and posts REFRESH_LIST before finishing. Any
                        // other code goes to the delegate, which re-enables saving.
                        if (basicResult.code == 0) {
                            RxBus.getInstance().post(Event.REFRESH_LIST);
                            finish();
                        }
                        else if (fencing.fencingid == null)
                            viewDelegate.onServerError(OPERATION_ADD, basicResult.code);
                        else
                            viewDelegate.onServerError(OPERATION_UPDATE, basicResult.code);
                    }
                });
        compositeDisposable.add(disposable);
        disposable = viewDelegate.onGeoSearch()
                .flatMap(new Function<double[], ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull double[] latLng) throws Exception {
                        // latLng is the camera centre as {latitude, longitude}, emitted each time
                        // a map move finishes.
                        return model.geoSearch(latLng[0], latLng[1]);
                    }
                })
                // A failed lookup leaves the shown address as it is, and the next move searches again.
                .retry()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String address) throws Exception {
                        viewDelegate.setGeoSearchResult(address);
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Centers the map on the terminal's last reported position. Nothing happens if none is
     * returned or the request fails.
     */
    private void requestWatchLocation() {
        // The model emits at most one value and then completes, so this subscription ends by
        // itself.
        Disposable disposable = model.getLocation(terminal.terminalid).subscribe(new Consumer<LocationResult.Data>() {
            @Override
            public void accept(LocationResult.Data data) throws Exception {
                // latLng was built by the model from the server's coordinates divided by 1E6.
                viewDelegate.setLocationResult(data.latLng.latitude, data.latLng.longitude);
            }
        }, new Consumer<Throwable>() {
            // A failed request leaves the map where it is, as no position does.
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
        compositeDisposable.add(disposable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions,
            @android.support.annotation.NonNull int[] grantResults) {
        //location
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // A granted first permission triggers the watch-position lookup again.
            requestWatchLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // compositeDisposable is assigned only in afterViews, so it may still be null here.
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }
}
