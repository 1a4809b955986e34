/*
 * Request body with cmd "checkbill" combining userkey, userid and terminalid with a username and
 * an integer traffic value, both stored unchanged from the constructor.
 */
package com.obdevex.kids.network.request;

public class SendCheckBillParams {

    private String cmd = "checkbill";
    private String userkey;
    private String userid;
    private String terminalid;
    private String username;
    private int traffic;

    public SendCheckBillParams(String userkey, String userid, String terminalid, String username, int traffic) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.username = username;
        this.traffic = traffic;

    }
}
