/*
 * View contract for the schedule editor: fill in a schedule, then emit the edited schedule on each
 * accepted save.
 */
package com.obdevex.kids.ui.silent;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.network.response.QuerySilenceResult;

import io.reactivex.Observable;

public interface SilentViewDelegate extends ViewDelegate {

    Observable<QuerySilenceResult.Data> onSave();

    void setData(QuerySilenceResult.Data silent);
}
