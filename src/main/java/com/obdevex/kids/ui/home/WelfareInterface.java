/*
 * Contract with one method, showPop, which receives a WelfareResult to display.
 */
package com.obdevex.kids.ui.home;

import com.obdevex.kids.network.response.WelfareResult;

public interface WelfareInterface {

    void showPop(WelfareResult welfareResult);
}
