/*
 * Request body with the fixed cmd "resetterminal", naming the watch by userkey, userid and
 * terminalid; the constructor takes userkey first.
 */
package com.obdevex.kids.network.request;

public class ResetWatchParams {
    private String cmd = "resetterminal";
    public String userid;
    public String terminalid;
    public String userkey;

    public ResetWatchParams(String userkey, String userid, String terminalid) {
        this.userid = userid;
        this.terminalid = terminalid;
        this.userkey = userkey;
    }
}
