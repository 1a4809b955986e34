/*
 * Results of the question model's server calls: a version check, a watch's question data, a saved
 * blackboard, or a network failure.
 */
package com.obdevex.kids.ui.iknowledge;

import com.obdevex.kids.network.response.AiZhiShiVersionResult;
import com.obdevex.kids.network.response.TerminalAskDataResult;

public interface IQusetionHandler {
    void checkVersionSuccess(AiZhiShiVersionResult result);

    void getTerminalDataSuccess(TerminalAskDataResult result);

    void setAIZhiShiBlackboardDataSuccess();

    void onNetworkError();
}
