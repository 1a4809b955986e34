/*
 * The view side of the fence list: onRefresh and onDelete carry user actions to
 * FencingListActivity, which answers through setTerminal and setData.
 */
package com.obdevex.kids.ui.fencing;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.FencingListResult;

import io.reactivex.Observable;

import java.util.List;

public interface FencingListViewDelegate extends ViewDelegate {

    void setTerminal(Terminal terminal);

    Observable<Object> onRefresh();

    Observable<FencingListResult.Data> onDelete();

    void setData(List<FencingListResult.Data> datas);
}
