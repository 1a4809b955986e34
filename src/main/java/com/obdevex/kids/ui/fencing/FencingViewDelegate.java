/*
 * Declares what the fencing screen's view offers its activity: setters for terminal, fence data,
 * address and map centre, plus streams for save clicks, map-centre searches and location requests.
 */
package com.obdevex.kids.ui.fencing;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.FencingListResult;

import io.reactivex.Observable;

public interface FencingViewDelegate extends ViewDelegate {

    void setData(FencingListResult.Data data);

    void setTerminal(Terminal terminal);

    Observable<double[]> onGeoSearch();

    void setGeoSearchResult(String result);

    Observable<Object> onRequestLocation();

    void setLocationResult(double lat, double lng);

    Observable<FencingListResult.Data> onSave();

}
