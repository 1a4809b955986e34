/*
 * Request body with cmd "terminallist" and a fixed channel, keyed by user only: userkey and
 * userid, with no terminalid.
 */
package com.obdevex.kids.network.request;

public class TerminalListParams {
    private String cmd = "terminallist";
    private String channel = "博信股份";
    private String userkey;
    private String userid;

    public TerminalListParams(String userkey, String userid) {
        this.userkey = userkey;
        this.userid = userid;
    }
}
