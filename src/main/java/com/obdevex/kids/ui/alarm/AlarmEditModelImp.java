/*
 * Sends alarm add and update requests over the app's socket client. Each request carries the user
 * key and id read from AppDefault when the bean is built, the watch's terminalid, and the alarm's
 * time, isopen, ringid, week and name. ThreadTransformer sets the threads the reply is delivered
 * on.
 */
package com.obdevex.kids.ui.alarm;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.request.SaveAlarmParams;
import com.obdevex.kids.network.request.UpdateAlarmParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryAlarmResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;

import io.reactivex.ObservableSource;

import org.androidannotations.annotations.EBean;

@EBean
public class AlarmEditModelImp extends SimpleModel implements AlarmEditModel {
    private final String userkey;
    private final String userid;

    /**
     * The credentials are read once into final fields, so this instance keeps sending the values
     * present at construction.
     */
    public AlarmEditModelImp() {
        AppDefault appDefault = new AppDefault();
        userkey = appDefault.getUserkey();
        userid = appDefault.getUserid();
    }

    @Override
    public ObservableSource<BasicResult> add(QueryAlarmResult.Data alarm, Terminal terminal) {
        return MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class,
                new SaveAlarmParams(userkey, userid, terminal.terminalid, alarm.time, alarm.isopen, alarm.ringid, alarm.week, alarm.name))
                .compose(new ThreadTransformer<BasicResult>());
    }

    /**
     * The request differs from add only by alarm.alarmid, which names the alarm to change.
     */
    @Override
    public ObservableSource<BasicResult> update(QueryAlarmResult.Data alarm, Terminal terminal) {
        return MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class,
                new UpdateAlarmParams(userkey, userid, terminal.terminalid, alarm.alarmid, alarm.time, alarm.isopen, alarm.ringid, alarm.week, alarm.name))
                .compose(new ThreadTransformer<BasicResult>());
    }
}
