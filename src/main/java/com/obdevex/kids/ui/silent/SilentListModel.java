package com.obdevex.kids.ui.silent;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QuerySilenceResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;

/**
 * The periods of one kind kept for a watch: silent periods (SilentListModelImp) or do-not-disturb
 * periods (DisturbListModelImp).
 */
public interface SilentListModel extends Model {
    Observable<List<QuerySilenceResult.Data>> getList(Terminal terminal);

    ObservableSource<BasicResult> delete(QuerySilenceResult.Data silent, Terminal terminal);
}
