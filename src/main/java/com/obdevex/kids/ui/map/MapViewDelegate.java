package com.obdevex.kids.ui.map;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.LocationActiveResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.LocusResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;

import io.reactivex.Observable;

import java.util.List;

/**
 * The map screen: the watch's last position, locate now, the day track and the phone's position.
 */
public interface MapViewDelegate extends ViewDelegate {

    void setTerminal(Terminal terminal);

    Observable<Object> onClickLocation();

    /**
     * null means no answer.
     */
    void locationResult(LocationActiveResult.Result result);

    /**
     * Emits {begintime, endtime, positiontype}.
     */
    Observable<String[]> onClickLocus();

    void locusResult(List<LocusResult.Data> locusData);

    void showLastLocation(LocationResult.Data data, boolean focus);

    void setStepCount(QueryStepDayListResult.Data data);

    Observable<Boolean> onClickPhoneLocation();

    /**
     * {latitude, longitude}
     */
    void phoneLocationResult(double[] latlng);
}
