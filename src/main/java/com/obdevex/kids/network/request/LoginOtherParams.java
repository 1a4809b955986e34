/*
 * Holds a nickname, an unnid and an integer registtype for the loginother command; the constructor
 * fixes the command and channel.
 */
package com.obdevex.kids.network.request;

public class LoginOtherParams {
    private String cmd;                 // loginother
    private String channel;
    /**
     * These three fields are public, while cmd and channel are private.
     */
    public String nickname;
    public String unnid;
    public int registtype;

    public LoginOtherParams(String nickname, String unnid, int registtype) {
        cmd = "loginother";
        channel = "博信股份";
        this.nickname = nickname;
        this.unnid = unnid;
        this.registtype = registtype;
    }
}
