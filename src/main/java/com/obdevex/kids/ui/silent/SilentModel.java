/*
 * The two server operations a silence model must offer: create a schedule for a terminal, or
 * update an existing one. Each returns a source of a single `BasicResult` that the activity checks
 * by its code.
 */
package com.obdevex.kids.ui.silent;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QuerySilenceResult;

import io.reactivex.ObservableSource;

public interface SilentModel extends Model {
    ObservableSource<BasicResult> add(QuerySilenceResult.Data silent, Terminal terminal);
    ObservableSource<BasicResult> update(QuerySilenceResult.Data silent, Terminal terminal);
}
