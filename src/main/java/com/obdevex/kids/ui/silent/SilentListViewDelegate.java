package com.obdevex.kids.ui.silent;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.QuerySilenceResult;

import io.reactivex.Observable;

import java.util.List;

public interface SilentListViewDelegate extends ViewDelegate {

    void setTerminal(Terminal terminal, int mode);

    Observable<Object> onRefresh();

    /**
     * Emits a period whose switch the user turned, with isopen already changed.
     */
    Observable<QuerySilenceResult.Data> onUpdate();

    Observable<QuerySilenceResult.Data> onDelete();

    void setData(List<QuerySilenceResult.Data> datas);
}
