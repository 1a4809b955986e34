/*
 * Request body with cmd "updatewhitelist" and a fixed channel. Like the save request, it nests the
 * number and name in a new Phone object, and it adds phoneid to pick which entry to change.
 */
package com.obdevex.kids.network.request;

public class UpdateWhiteListParams {

    private String cmd = "updatewhitelist";
    private String channel = "博信股份";
    private String userkey;
    private String userid;
    private String terminalid;
    private Phone phone;
    private String phoneid;

    public UpdateWhiteListParams(String userkey, String userid, String terminalid, String phonenumber, String phonename, String phoneid) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.phone = new Phone();
        phone.phonename = phonename;
        phone.phonenumber = phonenumber;
        this.phoneid = phoneid;

    }

}
