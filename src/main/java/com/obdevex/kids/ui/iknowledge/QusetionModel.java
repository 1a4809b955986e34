/*
 * Sends the question-version, ask-data and blackboard requests through the inherited
 * loadDataFromServer, each as a SocketRequest that pairs a params object with a listener and the
 * class to read the reply into. The listeners report to the given IQusetionHandler. A reply with
 * code 0 goes to the matching success callback. A non-zero code and a transport error both end in
 * onNetworkError, so the handler cannot tell the two apart.
 */
package com.obdevex.kids.ui.iknowledge;

import com.obdevex.kids.network.NetworkModel;
import com.obdevex.kids.network.request.CheckAiZhiShiVersionParams;
import com.obdevex.kids.network.request.ClearAiZhiShiBlackboardDataParam;
import com.obdevex.kids.network.request.GetTerminalAskData;
import com.obdevex.kids.network.request.SetAiZhiShiBlackboardDataParam;
import com.obdevex.kids.network.response.AiZhiShiVersionResult;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.TerminalAskDataResult;

public class QusetionModel extends NetworkModel implements IChildQUestionModel {
    @Override
    public void getQuestionVersion(String userid, String userkey, final IQusetionHandler handler) {
        CheckAiZhiShiVersionParams params = new CheckAiZhiShiVersionParams(userid, userkey);
        loadDataFromServer(new SocketRequest<>(params, new NetworkListener<AiZhiShiVersionResult>() {
            @Override
            public void onError(Throwable throwable) {
                handler.onNetworkError();
            }

            @Override
            public void onSuccess(AiZhiShiVersionResult response) {
                // The whole result object is passed on, so the handler reads the version and the
                // download URLs from it.
                if (response.code == 0) {
                    handler.checkVersionSuccess(response);
                } else {
                    handler.onNetworkError();
                }

            }
        }, AiZhiShiVersionResult.class));
    }

    @Override
    public void getAskData(String userid, String userkey, String terminalid, int type, final IQusetionHandler handler) {
        GetTerminalAskData params = new GetTerminalAskData(userid, userkey, terminalid, type);
        loadDataFromServer(new SocketRequest<>(params, new NetworkListener<TerminalAskDataResult>() {
            @Override
            public void onError(Throwable throwable) {
                handler.onNetworkError();
            }

            @Override
            public void onSuccess(TerminalAskDataResult response) {
                if (response.code == 0) {
                    handler.getTerminalDataSuccess(response);
                } else {
                    handler.onNetworkError();
                }
            }
        }, TerminalAskDataResult.class));
    }

    /**
     * Unlike the overload above, this hands the caller's listener straight to the request, so
     * checking response.code is up to that listener.
     */
    public void getAskData(String userid, String userkey, String terminalid, int type, NetworkListener<TerminalAskDataResult> listener){
        GetTerminalAskData params = new GetTerminalAskData(userid, userkey, terminalid, type);
        loadDataFromServer(new SocketRequest<>(params,listener,TerminalAskDataResult.class));
    }

    @Override
    public void setAiZhiShiBlackboardData(String userid, String userkey, String terminalid, int type, int currentnum, String reward, final IQusetionHandler handler) {
        // The terminal id, type, current number and reward all travel in the params object. A
        // code-0 reply brings no data back, only the success signal.
        SetAiZhiShiBlackboardDataParam param = new SetAiZhiShiBlackboardDataParam(userid, userkey, terminalid, type, currentnum, reward);
        loadDataFromServer(new SocketRequest<>(param, new NetworkListener<BasicResult>() {
            @Override
            public void onSuccess(BasicResult response) {
                if (response.code == 0) {
                    handler.setAIZhiShiBlackboardDataSuccess();
                } else {
                    handler.onNetworkError();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                handler.onNetworkError();
            }
        }, BasicResult.class));
    }

    @Override
    public void clearAiZhiShiBlackboardData(String userid, String userkey, String terminalid, int type, final IQusetionHandler handler) {
        ClearAiZhiShiBlackboardDataParam param = new ClearAiZhiShiBlackboardDataParam(userid, userkey, terminalid, type);
        loadDataFromServer(new SocketRequest<>(param, new NetworkListener<BasicResult>() {
            @Override
            public void onSuccess(BasicResult response) {
                if (response.code == 0) {
                    // A successful clear reports through the same callback as a successful set, so
                    // the handler cannot tell which request finished.
                    handler.setAIZhiShiBlackboardDataSuccess();
                } else {
                    handler.onNetworkError();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                handler.onNetworkError();
            }
        }, BasicResult.class));
    }
}
