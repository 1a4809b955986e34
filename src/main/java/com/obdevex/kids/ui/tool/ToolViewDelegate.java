package com.obdevex.kids.ui.tool;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;

import io.reactivex.Observable;

public interface ToolViewDelegate extends ViewDelegate {

    void setTerminal(Terminal terminal);

    /**
     * Emits the operation (ToolActivity.OPERATION_*) once the user has confirmed it; the chosen
     * values are read with getWorkMode and getVolume.
     */
    Observable<Integer> onCommand();

    String getWorkMode();

    /**
     * {ring, call}, each 1 to 10.
     */
    int[] getVolume();

    void commandSuccess(int operation);
}
