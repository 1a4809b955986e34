/*
 * getFencings yields a watch's fences as a list and delete removes one fence. FencingListActivity
 * combines both with its reload logic.
 */
package com.obdevex.kids.ui.fencing;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.FencingListResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;

public interface FencingListModel extends Model {

    Observable<List<FencingListResult.Data>> getFencings(Terminal terminal);

    ObservableSource<BasicResult> delete(FencingListResult.Data data);
}
