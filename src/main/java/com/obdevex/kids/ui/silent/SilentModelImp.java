/*
 * Default silence model. It sends a schedule to the server with `socketRequest`, passing the
 * stored user key and user id and the terminal's id. `update` also sends the schedule's
 * `silenceid` so the existing record is changed rather than a new one created.
 */
package com.obdevex.kids.ui.silent;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.request.SaveSilenceParams;
import com.obdevex.kids.network.request.UpdateSilenceParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QuerySilenceResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;

import io.reactivex.ObservableSource;

import org.androidannotations.annotations.EBean;

@EBean
public class SilentModelImp extends SimpleModel implements SilentModel {
    /**
     * Both credentials are read once from `AppDefault` when the bean is constructed and are never
     * refreshed.
     */
    private final String userkey;
    private final String userid;

    public SilentModelImp() {
        AppDefault appDefault = new AppDefault();
        userkey = appDefault.getUserkey();
        userid = appDefault.getUserid();
    }

    @Override
    public ObservableSource<BasicResult> add(QuerySilenceResult.Data silent, Terminal terminal) {
        return MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class,
                new SaveSilenceParams(userkey, userid, terminal.terminalid, silent.begintime, silent.endtime, silent.isopen, silent.week))
                .compose(new ThreadTransformer<BasicResult>());

    }

    @Override
    public ObservableSource<BasicResult> update(QuerySilenceResult.Data silent, Terminal terminal) {
        // Unlike the disturb model, this sends the terminal id together with the `silenceid`.
        return MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class,
                new UpdateSilenceParams(userkey, userid, terminal.terminalid, silent.begintime, silent.endtime, silent.isopen, silent.week, silent.silenceid))
                .compose(new ThreadTransformer<BasicResult>());
    }
}
