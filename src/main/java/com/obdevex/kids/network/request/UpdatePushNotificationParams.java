/*
 * Request body with cmd "updatepushnotificationforgetui", a fixed system value of 1, an empty
 * channel_id and a fixed channel string, plus userkey, userid and an integer status.
 */
package com.obdevex.kids.network.request;

public class UpdatePushNotificationParams {

    private String cmd = "updatepushnotificationforgetui";
    private int system = 1;
    private String channel_id = "";
    private String channel = "博信股份_GETUI";
    private String userkey;
    private String userid;
    private String user_id;
    private int status;

    public UpdatePushNotificationParams(String userkey, String userid, String clientid, int status) {
        this.userkey = userkey;
        this.userid = userid;
        // The clientid argument goes into user_id, a field separate from userid.
        this.user_id = clientid;
        this.status = status;
    }


}
