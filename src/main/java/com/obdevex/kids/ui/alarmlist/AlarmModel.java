/*
 * Contract for the alarm list's data access: load a terminal's alarms, and send an update or a
 * delete for one alarm, each returning a reactive result that the activity subscribes to.
 */
package com.obdevex.kids.ui.alarmlist;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryAlarmResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;

public interface AlarmModel extends Model {

    Observable<List<QueryAlarmResult.Data>> getAlarms(Terminal terminal);

    ObservableSource<BasicResult> update(QueryAlarmResult.Data data, Terminal terminal);

    ObservableSource<BasicResult> delete(QueryAlarmResult.Data data, Terminal terminal);
}
