/*
 * Holds a user key and terminal id for the heartratemodequery command; the constructor fixes the
 * command and channel, and the class has no user id field.
 */
package com.obdevex.kids.network.request;

public class HeartRateModeQueryParams {
    private String cmd;               // heartratemodequery
    private String channel;
    private String userkey;
    private String terminalid;        // 终端用户id

    public HeartRateModeQueryParams(String userkey, String terminalid) {
        cmd = "heartratemodequery";
        channel = "博信股份";
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

}
