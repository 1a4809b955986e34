package com.obdevex.kids.ui.tool;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;

import io.reactivex.ObservableSource;

/**
 * The commands sent to a watch from the tools screen.
 */
public interface ToolModel extends Model {

    ObservableSource<BasicResult> setLocMode(Terminal terminal, String workmode);

    ObservableSource<BasicResult> setVolume(Terminal terminal, int ring, int call);

    ObservableSource<BasicResult> setTime(Terminal terminal);

    ObservableSource<BasicResult> shutDown(Terminal terminal);

    ObservableSource<BasicResult> reset(Terminal terminal);

    ObservableSource<BasicResult> restart(Terminal terminal);

    /**
     * The watch rings so it can be found.
     */
    ObservableSource<BasicResult> search(Terminal terminal);

    /**
     * The watch asks its carrier for its bill (checkbill); the answers so far (getbill) are kept as
     * the watch's bill log (TerminalDefault), one SMS body a line.
     */
    ObservableSource<BasicResult> checkBill(Terminal terminal);
}
