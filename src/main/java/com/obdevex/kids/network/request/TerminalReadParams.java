/*
 * Request body with cmd "terminalread" holding userkey, userid and terminalid, stored in that
 * order from the constructor arguments.
 */
package com.obdevex.kids.network.request;

public class TerminalReadParams {

    private String cmd = "terminalread";
    private String userkey;
    private String userid;
    private String terminalid;

    public TerminalReadParams(String userkey, String userid, String terminalid) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
