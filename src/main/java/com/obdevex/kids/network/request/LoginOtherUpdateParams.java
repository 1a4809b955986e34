/*
 * Carries a nickname, unnid, registtype, country code and phone number for the loginotherupdate
 * command, with a fixed channel.
 */
package com.obdevex.kids.network.request;

public class LoginOtherUpdateParams {

    private String cmd;      // loginotherupdate
    private String channel;
    private String nickname;
    private String unnid;
    private String registtype;
    private String country; // 国家码
    private String phone; // 手机号码

    public LoginOtherUpdateParams(String nickname, String unnid, int registtype, String country, String phone) {
        this.cmd = "loginotherupdate";
        this.channel = "博信股份";
        this.nickname = nickname;
        this.unnid = unnid;
        // registtype arrives as an int but is stored as its decimal string, so 2 becomes "2".
        this.registtype = String.valueOf(registtype);
        this.country = country;
        this.phone = phone;
    }


}
