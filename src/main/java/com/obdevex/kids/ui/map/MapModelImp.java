/*
 * Answers the map screen's data calls from the app's network client, the map geocoder, a track
 * calculator and a phone location service. The watch's last position comes from one blocking
 * socket request wrapped in Observable.create. The track and the step count are built on the
 * client's observable requests and reshaped with flatMap. Each of these three passes through
 * ThreadTransformer. Locate now is handed to a TerminalLocationClient made for each call, and
 * phone location only forwards to the one LocationService this model owns.
 */
package com.obdevex.kids.ui.map;

import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.CalculateLocus;
import com.obdevex.kids.logic.GeocodeService;
import com.obdevex.kids.logic.LocationService;
import com.obdevex.kids.logic.TerminalLocationClient;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.LocationParams;
import com.obdevex.kids.network.request.LocusParams;
import com.obdevex.kids.network.request.QueryStepDayListParams;
import com.obdevex.kids.network.response.LocationActiveResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.LocusResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.MapUtil;
import com.obdevex.kids.utils.ThreadTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.EBean;

@EBean
public class MapModelImp extends SimpleModel implements MapModel {

    private final AppDefault appDefault = new AppDefault();

    /**
     * One instance for the model's whole life, so start, stop and the location stream all act on
     * the same service.
     */
    private final LocationService locationService = new LocationService(MyApplication.getInstance(), false);

    @Override
    public Observable<LocationResult.Data> getLocation(final String terminalid) {
        return Observable.create(new ObservableOnSubscribe<LocationResult.Data>() {
            @Override
            public void subscribe(ObservableEmitter<LocationResult.Data> e) throws Exception {
                NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
                LocationResult result = networkClient.socketBlockingRequest(LocationResult.class, new LocationParams(appDefault.getUserkey(), terminalid));
                // A null result, a nonzero code or an empty list completes with no item.
                if (result != null && result.code == 0 && result.result != null && result.result.size() != 0) {
                    LocationResult.Data data = result.result.get(0);
                    // The service gives coordinates scaled by a million; dividing gives degrees,
                    // as LatLng expects, so 22543096 becomes 22.543096.
                    data.latLng = new LatLng(data.googleLat / 1E6, data.googleLng / 1E6);
                    // The service's own address stays when the map's geocoder has no answer.
                    String address = GeocodeService.getInstance().aMapRegeocodeSearch(data.latLng.latitude, data.latLng.longitude);
                    if (address != null) data.address = address;
                    // The disposed checks keep a screen that has gone from receiving an item after
                    // the slow requests above.
                    if (!e.isDisposed()) e.onNext(data);
                }
                if (!e.isDisposed()) e.onComplete();
            }
        }).compose(new ThreadTransformer<LocationResult.Data>());
    }

    @Override
    public ObservableSource<LocationActiveResult.Result> requestLocation(Terminal terminal) {
        // A new client is built for each call from the stored user key and id, so each locate
        // request stands alone.
        return new TerminalLocationClient(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid).requestLocation();
    }

    @Override
    public ObservableSource<List<LocusResult.Data>> getLocus(String terminalid, String[] times) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        // times[2] is parsed here, before any request is made, so a non-numeric type throws
        // NumberFormatException to the caller.
        return networkClient.socketRequest(LocusResult.class, new LocusParams(appDefault.getUserkey(), terminalid, times[0], times[1], Integer.parseInt(times[2])))
                .flatMap(new Function<LocusResult, ObservableSource<List<LocusResult.Data>>>() {
                    @Override
                    public ObservableSource<List<LocusResult.Data>> apply(@NonNull final LocusResult locusResult) throws Exception {
                        // A failed answer is turned into the same empty list as a day with no
                        // track, so the caller cannot tell the two apart.
                        if (locusResult.code != 0 || locusResult.result == null) {
                            return Observable.just((List<LocusResult.Data>) new ArrayList<LocusResult.Data>());
                        }
                        // Without the map's route search the track is drawn point to point.
                        return CalculateLocus.start(locusResult.result).onErrorReturn(new Function<Throwable, List<LocusResult.Data>>() {
                            @Override
                            public List<LocusResult.Data> apply(@NonNull Throwable throwable) throws Exception {
                                return MapUtil.processLocusData(locusResult.result);
                            }
                        });
                    }
                }).compose(new ThreadTransformer<List<LocusResult.Data>>());
    }

    @Override
    public Observable<QueryStepDayListResult.Data> getStepCount(String terminalid) {
        // The date is fixed when the call is made, so the request window and the match below use
        // the same day even across midnight.
        final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        return networkClient.socketRequest(QueryStepDayListResult.class, new QueryStepDayListParams(appDefault.getUserkey(), terminalid, today + " 00:00:00", today + " 23:59:59"))
                .flatMap(new Function<QueryStepDayListResult, ObservableSource<QueryStepDayListResult.Data>>() {
                    @Override
                    public ObservableSource<QueryStepDayListResult.Data> apply(@NonNull QueryStepDayListResult result) throws Exception {
                        // A failed answer completes empty, so the screen gets no step count rather
                        // than an error.
                        if (result.code != 0 || result.result == null) return Observable.empty();
                        if (result.result.daylist != null) {
                            for (QueryStepDayListResult.StepItem item : result.result.daylist) {
                                // This is an exact string match on the day. If several entries
                                // match, the last one wins; if none match, todayStep keeps
                                // whatever the result already held.
                                if (today.equals(item.time)) result.result.todayStep = item.stepcount;
                            }
                        }
                        return Observable.just(result.result);
                    }
                }).compose(new ThreadTransformer<QueryStepDayListResult.Data>());
    }

    @Override
    public void startPhoneLocation() {
        locationService.start();
    }

    @Override
    public void stopPhoneLocation() {
        locationService.stop();
    }

    @Override
    public Observable<double[]> onPhoneLocationChanged() {
        return locationService.onLocationChanged();
    }
}
