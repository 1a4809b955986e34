/*
 * Implements the alarm model by sending socket requests through the application's network client.
 * Each request is built from the user id and key read at construction plus the terminal id and
 * alarm fields. getAlarms turns any non-zero result code into an empty list. update and delete
 * return the server's BasicResult unchanged for the caller to check.
 */
package com.obdevex.kids.ui.alarmlist;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.request.DeleteAlarmParams;
import com.obdevex.kids.network.request.QueryAlarmParams;
import com.obdevex.kids.network.request.UpdateAlarmParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryAlarmResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class AlarmModelImp extends SimpleModel implements AlarmModel {

    /**
     * Read once in the constructor, so a later change to the stored values is not seen by this
     * instance.
     */
    private final String userid;
    private final String userkey;

    public AlarmModelImp() {
        AppDefault appDefault = new AppDefault();
        userid = appDefault.getUserid();
        userkey = appDefault.getUserkey();
    }

    @Override
    public Observable<List<QueryAlarmResult.Data>> getAlarms(Terminal terminal) {
        return MyApplication.getInstance().getNetworkClient().socketRequest(QueryAlarmResult.class, new QueryAlarmParams(userkey, terminal.terminalid))
                .map(new Function<QueryAlarmResult, List<QueryAlarmResult.Data>>() {
                    @Override
                    public List<QueryAlarmResult.Data> apply(@NonNull QueryAlarmResult result) throws Exception {
                        // A non-zero code is not raised as an error, so the list screen shows no
                        // alarms for it instead of an error.
                        return result.code != 0 ? new ArrayList<QueryAlarmResult.Data>() : result.result;
                    }
                })
                .compose(new ThreadTransformer<List<QueryAlarmResult.Data>>());
    }

    @Override
    public ObservableSource<BasicResult> update(QueryAlarmResult.Data data, Terminal terminal) {
        // Sends every field of the alarm, so the isopen value set by the list switch goes out
        // along with the unchanged time, ring, week and name.
        return MyApplication.getInstance().getNetworkClient()
                .socketRequest(BasicResult.class, new UpdateAlarmParams(userkey, userid, terminal.terminalid, data.alarmid, data.time, data.isopen, data.ringid, data.week, data.name))
                .compose(new ThreadTransformer<BasicResult>());
    }

    @Override
    public ObservableSource<BasicResult> delete(QueryAlarmResult.Data data, Terminal terminal) {
        // Deletion needs only the alarm id besides the credentials and the terminal.
        return MyApplication.getInstance().getNetworkClient()
                .socketRequest(BasicResult.class, new DeleteAlarmParams(userkey, userid, terminal.terminalid, data.alarmid))
                .compose(new ThreadTransformer<BasicResult>());
    }


}
