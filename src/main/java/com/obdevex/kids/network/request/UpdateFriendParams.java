/*
 * Request body with cmd "updatefriend" carrying a relation string for the friend named by
 * friendid, together with an imei and the userid, userkey and terminalid; the constructor takes
 * userid first.
 */
package com.obdevex.kids.network.request;

public class UpdateFriendParams {
    private String cmd = "updatefriend";
    private String userid;
    private String userkey;
    private String terminalid;
    private String imei;
    private String friendid;
    private String relation;


    public UpdateFriendParams(String userid, String userkey, String terminalid, String imei,
                              String friendid, String relation) {
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.imei = imei;
        this.friendid = friendid;
        this.relation = relation;
    }
}
