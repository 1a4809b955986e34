/*
 * Sends a new or edited do-not-disturb schedule to the server through the application's network
 * client. This is the model the activity uses when its mode extra is 1. `add` identifies the
 * record by the terminal's id and `update` by the schedule's `silenceid`. Both send `begintime`,
 * `endtime`, `week` and `isopen`, and both use `socketRequestNew`.
 */
package com.obdevex.kids.ui.silent;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.request.AddDistrubParams;
import com.obdevex.kids.network.request.UpdateDistrubParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QuerySilenceResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;

import io.reactivex.ObservableSource;

import org.androidannotations.annotations.EBean;

@EBean
public class DisturbModelImp extends SimpleModel implements SilentModel {
    /**
     * Read once in the constructor, so this instance keeps the key it saw at creation.
     */
    private final String userkey;

    public DisturbModelImp() {
        AppDefault appDefault = new AppDefault();
        userkey = appDefault.getUserkey();
    }

    @Override
    public ObservableSource<BasicResult> add(QuerySilenceResult.Data silent, Terminal terminal) {
        return MyApplication.getInstance().getNetworkClient().socketRequestNew(BasicResult.class,
                new AddDistrubParams(userkey, terminal.terminalid, silent.begintime, silent.endtime, silent.week, silent.isopen))
                .compose(new ThreadTransformer<BasicResult>());
    }

    @Override
    public ObservableSource<BasicResult> update(QuerySilenceResult.Data silent, Terminal terminal) {
        // The terminal argument is not used here; the existing record is found by `silenceid`
        // alone.
        return MyApplication.getInstance().getNetworkClient().socketRequestNew(BasicResult.class,
                new UpdateDistrubParams(userkey, silent.silenceid, silent.begintime, silent.endtime, silent.week, silent.isopen))
                .compose(new ThreadTransformer<BasicResult>());
    }
}
