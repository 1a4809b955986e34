/*
 * Request body with cmd "askuserterminal" and a fixed channel, carrying an integer type, an
 * integer currentnum and a reward string for one terminal. Fields other than cmd are
 * package-private; the constructor takes userid before userkey.
 */
package com.obdevex.kids.network.request;

public class SetAiZhiShiBlackboardDataParam {
    private String cmd = "askuserterminal";
    /**
     * 渠道
     */
    String channel = "博信股份";

    String userid;
    String userkey;
    String terminalid;
    int type;

    int currentnum;
    String reward;


    public SetAiZhiShiBlackboardDataParam(String userid, String userkey, String terminalid, int type, int currentnum, String reward) {
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.type = type;
        this.currentnum = currentnum;
        this.reward = reward;
    }

}
