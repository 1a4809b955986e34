/*
 * Request body with cmd "updateconfirmstate" sending one integer confirmstate for the terminal
 * identified by userkey, userid and terminalid, without validating the value.
 */
package com.obdevex.kids.network.request;

public class UpdateConfirmStateParams {

    private String cmd = "updateconfirmstate";

    private String userkey;
    private String userid;
    private String terminalid;
    private int confirmstate;

    public UpdateConfirmStateParams(String userkey, String userid, String terminalid, int confirmstate) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.confirmstate = confirmstate;
    }
}
