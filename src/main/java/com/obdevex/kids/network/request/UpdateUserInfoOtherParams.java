/*
 * Request body with cmd "updateuserinfoother" sending an areacode and a phone string for the user
 * identified by userid and userkey, stored unchanged.
 */
package com.obdevex.kids.network.request;

public class UpdateUserInfoOtherParams {
    private String cmd = "updateuserinfoother";
    private String userid;
    private String userkey;
    private String areacode;

    private String phone;

    public UpdateUserInfoOtherParams(String userid, String userkey, String areacode, String phone) {
        this.userid = userid;
        this.userkey = userkey;
        this.areacode = areacode;
        this.phone = phone;
    }
}
