/*
 * Request body with cmd "setworkmode" for one terminal identified by userkey, userid and
 * terminalid.
 */
package com.obdevex.kids.network.request;

public class SetLocModeParams {

    private String cmd = "setworkmode";
    private String userkey;
    private String userid;
    private String terminalid;
    private String workmode;

    public SetLocModeParams(String userkey, String userid, String terminalid, String locationmode) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        // The constructor's locationmode argument is stored under the field name workmode, so the
        // value is held as workmode, not locationmode.
        this.workmode = locationmode;

    }
}
