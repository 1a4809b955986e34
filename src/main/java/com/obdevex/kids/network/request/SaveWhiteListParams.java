/*
 * Request body with cmd "savewhitelist" and a fixed channel that adds one phone entry for a
 * terminal.
 */
package com.obdevex.kids.network.request;

public class SaveWhiteListParams {

    private String cmd = "savewhitelist";
    private String channel = "博信股份";
    private String userkey;
    private String userid;
    private String terminalid;
    private Phone phone;

    public SaveWhiteListParams(String userkey, String userid, String terminalid, String phonenumber, String phonename) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;

        // The number and name are wrapped in a new Phone object, so they are held nested under
        // phone rather than as top-level fields.
        this.phone = new Phone();
        phone.phonename = phonename;
        phone.phonenumber = phonenumber;

    }
}
