/*
 * Declares the data operations the fencing screen relies on: saving a new or changed fence,
 * turning a point into an address, a device location feed, and fetching a terminal's last reported
 * position.
 */
package com.obdevex.kids.ui.fencing;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.FencingListResult;
import com.obdevex.kids.network.response.LocationResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public interface FencingModel extends Model {

    ObservableSource<BasicResult> add(FencingListResult.Data data, Terminal terminal);

    ObservableSource<BasicResult> update(FencingListResult.Data data, Terminal terminal);

    ObservableSource<String> geoSearch(double lat, double lng);

    void requestLocation();

    Observable<double[]> onLocationChanged();

    Observable<LocationResult.Data> getLocation(String terminalid);

}
