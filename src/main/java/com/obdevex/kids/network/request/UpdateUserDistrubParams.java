/*
 * Request body with cmd "updateuserterminaldisturbhandler" and a fixed channel, sending an integer
 * isdisturb flag for one terminal; the constructor takes userid before userkey.
 */
package com.obdevex.kids.network.request;

public class UpdateUserDistrubParams {

    private String cmd = "updateuserterminaldisturbhandler";
    private String channel = "博信股份";
    private String userid;
    private String userkey;
    private String terminalid;
    private int isdisturb;

    public UpdateUserDistrubParams(String userid, String userkey, String terminalid, int isdisturb) {
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.isdisturb = isdisturb;

    }
}
