package com.obdevex.kids.ui.alarm;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.network.response.QueryAlarmResult;

import io.reactivex.Observable;

public interface AlarmEditViewDelegate extends ViewDelegate {

    void setData(QueryAlarmResult.Data alarm);

    /**
     * Emits the edited alarm on each save click.
     */
    Observable<QueryAlarmResult.Data> onSave();
}
