/*
 * Defines what the alarm list activity needs from its view: event streams for refresh, update and
 * delete, and callbacks that show data, results and the add button state.
 */
package com.obdevex.kids.ui.alarmlist;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.QueryAlarmResult;

import io.reactivex.Observable;

import java.util.List;

/**
 * interactive ui
 */
public interface AlarmViewDelegate extends ViewDelegate {

    void setTerminal(Terminal terminal);

    Observable<Object> onRefresh();

    Observable<QueryAlarmResult.Data> onUpdate();

    Observable<QueryAlarmResult.Data> onDelete();

    void updateSuccess();

    void deleteSuccess(QueryAlarmResult.Data data);

    void setData(List<QueryAlarmResult.Data> datas);

    void setAddButtonEnable(boolean enable);
}
