/*
 * Fetches and deletes one watch's silent periods over the app's socket client. The user's key and
 * id are read once, when the bean is built. Both requests go through ThreadTransformer before the
 * caller gets them.
 */
package com.obdevex.kids.ui.silent;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.request.DeleteSilenceParams;
import com.obdevex.kids.network.request.QuerySilenceParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QuerySilenceResult;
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
public class SilentListModelImp extends SimpleModel implements SilentListModel {
    private final String userkey;
    private final String userid;

    public SilentListModelImp() {
        AppDefault appDefault = new AppDefault();
        userkey = appDefault.getUserkey();
        userid = appDefault.getUserid();
    }

    @Override
    public Observable<List<QuerySilenceResult.Data>> getList(Terminal terminal) {
        // A reply with a nonzero code or no result becomes an empty list, so the screen shows its
        // empty state rather than an error. A failure of the request itself still arrives as an
        // error.
        return MyApplication.getInstance().getNetworkClient().socketRequest(QuerySilenceResult.class, new QuerySilenceParams(userkey, terminal.terminalid))
                .map(new Function<QuerySilenceResult, List<QuerySilenceResult.Data>>() {
                    @Override
                    public List<QuerySilenceResult.Data> apply(@NonNull QuerySilenceResult result) throws Exception {
                        return result.code != 0 || result.result == null ? new ArrayList<QuerySilenceResult.Data>() : result.result;
                    }
                })
                .compose(new ThreadTransformer<List<QuerySilenceResult.Data>>());
    }

    @Override
    public ObservableSource<BasicResult> delete(QuerySilenceResult.Data silent, Terminal terminal) {
        // The reply's code is passed on unchecked, so the caller decides what a nonzero code
        // means. Unlike the query, this request also carries the user id.
        return MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class,
                new DeleteSilenceParams(userkey, userid, terminal.terminalid, silent.silenceid))
                .compose(new ThreadTransformer<BasicResult>());
    }
}
