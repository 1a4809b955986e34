package com.obdevex.kids.ui.home;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;

import io.reactivex.Observable;

import java.util.List;

/**
 * The home screen's data: the watch list and the selected watch's location, steps and weather
 * (from CoreService).
 */
public interface HomeModel extends Model {
    /**
     * Emits the latest list at once, then every reload.
     */
    Observable<List<Terminal>> getTerminals();

    void refreshList();

    Terminal getTerminal(String terminalid);

    int checkUnreadMsgCount();

    void authPhone(AuthPhone authPhone, boolean isPass, Terminal terminal);

    void setCurrentTerminal(Terminal terminal);

    Observable<LocationResult.Data> onLocationChange();

    Observable<QueryStepDayListResult.Data> onStepCountChange();

    Observable<Weather> onWeatherChange();

    void onDestroy();
}
