/*
 * Holds a user key, user id, terminal id and user name for the takepicture command, which the
 * constructor fixes.
 */
package com.obdevex.kids.network.request;

public class GetChatImageMsgParams {

    private String cmd; // takepicture

    private String userkey;
    private String userid; // 用户Id
    private String terminalid; // 被监护人Id
    private String username;


    public GetChatImageMsgParams(String userkey,String userid, String terminalid,String userName) {
        cmd = "takepicture";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        // The constructor's userName parameter is stored in the lower-case username field.
        this.username = userName;
    }

}
