/*
 * Request body with cmd "synctime" holding only userkey, userid and terminalid; it carries no time
 * value of its own.
 */
package com.obdevex.kids.network.request;

public class SyncTimeParams {

    private String cmd = "synctime";
    private String userkey;
    private String userid;
    private String terminalid;

    public SyncTimeParams(String userkey, String userid, String terminalid) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
