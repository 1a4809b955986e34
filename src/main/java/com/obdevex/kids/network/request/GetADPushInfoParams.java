/*
 * Holds a user id, user key and pushed ad id for the getPushInfo command, which the constructor
 * fixes.
 */
package com.obdevex.kids.network.request;

public class GetADPushInfoParams {

    private String cmd;// getPushInfo

    private String userid; // 用户id

    private String userkey; // 用户key

    private String pushadid; // 广告Id

    public GetADPushInfoParams(String userid, String userkey, String pushadid) {
        cmd = "getPushInfo";
        this.userid = userid;
        this.userkey = userkey;
        this.pushadid = pushadid;
    }

}
