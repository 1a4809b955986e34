/*
 * Fetches and deletes fences over the app's socket client, using the user key read from AppDefault
 * when the bean is created. The list reply is reduced to its data list. A nonzero code or a
 * missing result becomes an empty list, while transport errors still travel down the error path.
 */
package com.obdevex.kids.ui.fencing;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.request.DeleteFencingParams;
import com.obdevex.kids.network.request.FencingListParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.FencingListResult;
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
public class FencingListModelImp extends SimpleModel implements FencingListModel {
    /**
     * Read once at construction; unlike the alarm requests, no userid is sent.
     */
    private final String userkey = new AppDefault().getUserkey();

    @Override
    public Observable<List<FencingListResult.Data>> getFencings(Terminal terminal) {
        return MyApplication.getInstance().getNetworkClient().socketRequest(FencingListResult.class, new FencingListParams(userkey, terminal.terminalid))
                .map(new Function<FencingListResult, List<FencingListResult.Data>>() {
                    @Override
                    public List<FencingListResult.Data> apply(@NonNull FencingListResult result) throws Exception {
                        // For example, code 3 with data gives an empty list, and code 0 with a
                        // null result gives an empty list too.
                        return result.code != 0 || result.result == null ? new ArrayList<FencingListResult.Data>() : result.result;
                    }
                })
                .compose(new ThreadTransformer<List<FencingListResult.Data>>());
    }

    /**
     * A fence is removed from the watch by its relationId.
     */
    @Override
    public ObservableSource<BasicResult> delete(FencingListResult.Data data) {
        return MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class, new DeleteFencingParams(userkey, data.relationId))
                .compose(new ThreadTransformer<BasicResult>());
    }
}
