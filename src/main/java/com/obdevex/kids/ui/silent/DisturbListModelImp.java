/*
 * Implements SilentListModel through socketRequestNew. getList fetches a watch's periods and
 * copies each one's fields into a new QuerySilenceResult.Data. delete sends one period's id.
 * ThreadTransformer is applied to both streams.
 */
package com.obdevex.kids.ui.silent;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.request.DeleteDistrubParams;
import com.obdevex.kids.network.request.QueryDistrubParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryDistrubResult;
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

/**
 * Do-not-disturb periods, on the second port. They are handed on as QuerySilenceResult.Data, the
 * type SilentActivity edits, with disturbId as silenceid.
 */
@EBean
public class DisturbListModelImp extends SimpleModel implements SilentListModel {
    /**
     * Read once when the bean is built and reused by both requests.
     */
    private final String userkey = new AppDefault().getUserkey();

    @Override
    public Observable<List<QuerySilenceResult.Data>> getList(Terminal terminal) {
        return MyApplication.getInstance().getNetworkClient().socketRequestNew(QueryDistrubResult.class, new QueryDistrubParams(userkey, terminal.terminalid))
                .map(new Function<QueryDistrubResult, List<QuerySilenceResult.Data>>() {
                    @Override
                    public List<QuerySilenceResult.Data> apply(@NonNull QueryDistrubResult result) throws Exception {
                        List<QuerySilenceResult.Data> list = new ArrayList<>();
                        // A nonzero code or a null result gives an empty list rather than an
                        // error, so the screen shows no rows instead of a network error.
                        if (result.code == 0 && result.result != null) {
                            for (QueryDistrubResult.Data d : result.result) {
                                QuerySilenceResult.Data silent = new QuerySilenceResult.Data();
                                // Example: disturbId 7 becomes silenceid 7, which delete and
                                // DisturbModelImp.update later send back as the period's id.
                                silent.silenceid = d.disturbId;
                                silent.begintime = d.beginTime;
                                silent.endtime = d.endTime;
                                silent.week = d.week;
                                silent.isopen = d.isOpen;
                                list.add(silent);
                            }
                        }
                        return list;
                    }
                })
                .compose(new ThreadTransformer<List<QuerySilenceResult.Data>>());
    }

    @Override
    public ObservableSource<BasicResult> delete(QuerySilenceResult.Data silent, Terminal terminal) {
        // Only the user key and silenceid are sent; terminal is not read, so it may be null in
        // this method.
        return MyApplication.getInstance().getNetworkClient().socketRequestNew(BasicResult.class, new DeleteDistrubParams(userkey, silent.silenceid))
                .compose(new ThreadTransformer<BasicResult>());
    }
}
