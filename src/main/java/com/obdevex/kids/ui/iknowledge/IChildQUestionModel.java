/*
 * Server calls of the question game. Each call takes the user's id and key and reports back to an
 * IQusetionHandler, and onStop ends the model's work.
 */
package com.obdevex.kids.ui.iknowledge;

public interface IChildQUestionModel {
    void getQuestionVersion(String userid, String userkey, IQusetionHandler handler);

    void getAskData(String userid, String userkey, String terminalid, int type, IQusetionHandler handler);

    void setAiZhiShiBlackboardData(String userid, String userkey, String terminalid, int type, int currentnum, String reward, IQusetionHandler handler);

    void clearAiZhiShiBlackboardData(String userid, String userkey, String terminalid, int type, IQusetionHandler handler);

    void onStop();
}
