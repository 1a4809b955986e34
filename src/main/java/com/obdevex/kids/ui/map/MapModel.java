package com.obdevex.kids.ui.map;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.LocationActiveResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.LocusResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;

/**
 * Data source for the map screen. Each call returns an observable that the screen subscribes to.
 */
public interface MapModel extends Model {

    Observable<LocationResult.Data> getLocation(String terminalid);

    ObservableSource<LocationActiveResult.Result> requestLocation(Terminal terminal);

    /**
     * times: {begintime, endtime, positiontype}. An empty list means no track that day.
     */
    ObservableSource<List<LocusResult.Data>> getLocus(String terminalid, String[] times);

    Observable<QueryStepDayListResult.Data> getStepCount(String terminalid);

    void startPhoneLocation();

    void stopPhoneLocation();

    Observable<double[]> onPhoneLocationChanged();
}
