/*
 * Request body with the fixed cmd "reset". The constructor takes userkey first, then userid and
 * terminalid, and stores them unchanged.
 */
package com.obdevex.kids.network.request;

public class ResetParams {
    private String cmd = "reset";
    public String userid;
    public String terminalid;
    public String userkey;

    public ResetParams(String userkey, String userid, String terminalid) {
        this.userid = userid;
        this.terminalid = terminalid;
        this.userkey = userkey;
    }
}
