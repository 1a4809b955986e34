/*
 * Implements the fencing model on top of the app's socket NetworkClient and GeocodeService. add
 * and update send the fence's name, type and encoded description, together with the stored user
 * key and the terminal id, and return the BasicResult stream. geoSearch and getLocation wrap
 * blocking lookups in Observable.create, so the work runs only when subscribed. Every network and
 * lookup stream is composed with ThreadTransformer, while device location is handed to one
 * LocationService.
 */
package com.obdevex.kids.ui.fencing;

import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.GeocodeService;
import com.obdevex.kids.logic.LocationService;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.LocationParams;
import com.obdevex.kids.network.request.SaveFencingParams;
import com.obdevex.kids.network.request.UpdateFencingParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.FencingListResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;

import org.androidannotations.annotations.EBean;

@EBean
public class FencingModelImp extends SimpleModel implements FencingModel {

    /**
     * Read once when the bean is created; every request below sends this value.
     */
    private final String userkey = new AppDefault().getUserkey();

    private final LocationService locationService = new LocationService(MyApplication.getInstance(), true);

    @Override
    public ObservableSource<BasicResult> add(FencingListResult.Data data, Terminal terminal) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        return networkClient.socketRequest(BasicResult.class, new SaveFencingParams(userkey, terminal.terminalid, data.fencingdesc, data.fencingname, data.fencingtype, 3, 1, data.fencingcode)).compose(new ThreadTransformer<BasicResult>());
    }

    @Override
    public ObservableSource<BasicResult> update(FencingListResult.Data data, Terminal terminal) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        // Unlike add, the update request carries the fence id and no fencingcode.
        return networkClient.socketRequest(BasicResult.class, new UpdateFencingParams(userkey, terminal.terminalid, data.fencingdesc, data.fencingname, data.fencingtype, 3, data.fencingid, 1)).compose(new ThreadTransformer<BasicResult>());
    }

    @Override
    public ObservableSource<String> geoSearch(final double lat, final double lng) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                String result = GeocodeService.getInstance().aMapRegeocodeSearch(lat, lng);
                // Nothing is emitted after disposal. A null address yields an empty stream, so the
                // subscriber's setGeoSearchResult is not called.
                if (!e.isDisposed()) {
                    if (result != null)
                        e.onNext(result);
                    e.onComplete();
                }
            }
        }).compose(new ThreadTransformer<String>());
    }

    @Override
    public void requestLocation() {
        locationService.start();
    }

    @Override
    public Observable<double[]> onLocationChanged() {
        return locationService.onLocationChanged();
    }

    @Override
    public Observable<LocationResult.Data> getLocation(final String terminalid) {
        return Observable.create(new ObservableOnSubscribe<LocationResult.Data>() {
            @Override
            public void subscribe(ObservableEmitter<LocationResult.Data> e) throws Exception {
                NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
                LocationResult result = networkClient.socketBlockingRequest(LocationResult.class, new LocationParams(userkey, terminalid));
                // Only a zero code with a non-empty list produces a value, and only the first
                // entry is used; otherwise the stream just completes.
                if (result != null && result.code == 0 && result.result.size() !=0) {
                    LocationResult.Data data = result.result.get(0);
                    // Coordinates arrive scaled by 1E6, so 30500000 becomes 30.5 degrees. This is
                    // the inverse of the encoding in the delegate's collectionData.
                    data.latLng = new LatLng(data.googleLat / 1E6, data.googleLng / 1E6);
                    // The address is looked up within the same subscription, before the data is
                    // emitted.
                    data.address = GeocodeService.getInstance().aMapRegeocodeSearch(data.latLng.latitude, data.latLng.longitude);
                    if (!e.isDisposed())
                        e.onNext(data);
                }
                if (!e.isDisposed())
                    e.onComplete();
            }
        }).compose(new ThreadTransformer<LocationResult.Data>());
    }
}
