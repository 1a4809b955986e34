/*
 * Holds a user key, user id and terminal id for the heartrateactive command; the constructor fixes
 * the command and channel.
 */
package com.obdevex.kids.network.request;

public class HeartRateActiveParams {

    private String cmd; // heartrateactive
    private String channel;
    private String userkey;
    private String userid; // 用户id
    private String terminalid; // 终端用户id

    public HeartRateActiveParams(String userkey, String userid, String terminalid) {
        cmd = "heartrateactive";
        channel = "博信股份";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

}
