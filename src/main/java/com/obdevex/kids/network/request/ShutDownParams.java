/*
 * Request body with cmd "shutdown" for one terminal, with an optional datetime string.
 */
package com.obdevex.kids.network.request;

public class ShutDownParams {

    private String cmd = "shutdown";
    private String userkey;
    private String userid;
    private String terminalid;
    private String datetime;

    /**
     * The three-argument form leaves datetime null; use the four-argument constructor when a
     * datetime must be sent.
     */
    public ShutDownParams(String userkey, String userid, String terminalid) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

    public ShutDownParams(String userkey, String userid, String terminalid, String datetime) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.datetime = datetime;
    }
}
