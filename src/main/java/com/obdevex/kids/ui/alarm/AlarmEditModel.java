package com.obdevex.kids.ui.alarm;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryAlarmResult;

import io.reactivex.ObservableSource;

/**
 * add creates an alarm on the watch; update changes the alarm named by alarm.alarmid.
 */
public interface AlarmEditModel extends Model {
    ObservableSource<BasicResult> add(QueryAlarmResult.Data alarm, Terminal terminal);

    ObservableSource<BasicResult> update(QueryAlarmResult.Data alarm, Terminal terminal);
}
