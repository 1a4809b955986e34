/*
 * Fills the notice screen from the extras passed in: title resource, icon, text, time and the
 * watch's coordinates, which are drawn with MapUtil.drawLocation and set as the map centre. When a
 * fence id came with the notice, the terminal's fence list is fetched with one blocking request,
 * and every entry with that id is drawn on the map. The fetch is held in compositeDisposable,
 * which is disposed in onDestroy.
 */
package com.obdevex.kids.ui.msgdetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.request.FencingListParams;
import com.obdevex.kids.network.response.FencingListResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.MapUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.view.Title;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * A notice of a watch (SOS, taken off, fence in/out): its title, icon, text and time, and where the
 * watch was on the map, with the fence of a fence notice.
 */
@EActivity(R.layout.activity_message_detail)
public class MessageDetailActivity extends ThemedActivity {

    @Extra("terminal")
    Terminal terminal;
    @Extra("time")
    String time;
    @Extra("lat")
    double lat;
    @Extra("lng")
    double lng;
    /**
     * Null for notices without a fence, and in that case the fence lookup is skipped.
     */
    @Extra("fencingid")
    String fencingid;
    /**
     * A string resource id, used both for the bar title and for the heading text.
     */
    @Extra("title")
    int titleRes;
    @Extra("icon")
    int icon;
    @Extra("text")
    String text;

    @ViewById(R.id.title)
    Title title;
    @ViewById(R.id.icon_iv)
    ImageView icon_iv;
    @ViewById(R.id.title_tv)
    TextView title_tv;
    @ViewById(R.id.text_tv)
    TextView text_tv;
    @ViewById(R.id.time_tv)
    TextView time_tv;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @AfterViews
    void afterViews() {
        title.setTitle(titleRes);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        icon_iv.setImageResource(icon);
        title_tv.setText(titleRes);
        text_tv.setText(text);
        time_tv.setText(time);

        // The map fragment is declared in the layout, so it can be looked up once the views are
        // bound.
        final AMap aMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        // lat and lng are passed to LatLng as they are, as degrees.
        LatLng latLng = new LatLng(lat, lng);
        MapUtil.drawLocation(aMap, latLng);
        MapUtil.setMapCenter(aMap, latLng);

        if (fencingid != null) {
            compositeDisposable.add(Observable.create(new ObservableOnSubscribe<FencingListResult.Data>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<FencingListResult.Data> e) throws Exception {
                    // terminal is read only here, so it is needed only for fence notices.
                    FencingListResult result = MyApplication.getInstance().getNetworkClient().socketBlockingRequest(FencingListResult.class,
                            new FencingListParams(new AppDefault().getUserkey(), terminal.terminalid));
                    // A fence no longer in the list is not drawn.
                    if (result != null && result.code == 0 && result.result != null) {
                        for (FencingListResult.Data data : result.result) {
                            // Every entry with the id is emitted, so duplicates would be drawn
                            // twice; if none match, nothing is drawn.
                            if (fencingid.equals(data.fencingid) && !e.isDisposed()) e.onNext(data);
                        }
                    }
                    // The disposed checks keep a closed screen from getting the fence after the
                    // blocking request returns.
                    if (!e.isDisposed()) e.onComplete();
                }
            }).compose(new ThreadTransformer<FencingListResult.Data>()).subscribe(new Consumer<FencingListResult.Data>() {
                @Override
                public void accept(@NonNull FencingListResult.Data fencing) throws Exception {
                    MapUtil.drawFencing(aMap, fencing);
                }
            }));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
    }
}
