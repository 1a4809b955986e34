/*
 * Carries a user id and phone number for the loginaccesstoken command; the constructor fixes the
 * command, the channel and the area code.
 */
package com.obdevex.kids.network.request;

public class GetAccessTokenParams {
  private String cmd;                // loginaccesstoken
  private String channel;
  private String areacode;           // 86
  private String userid;
  private String phone;              //   手机号码


  public GetAccessTokenParams(String userid, String phone) {
    cmd = "loginaccesstoken";
    channel = "博信股份";
    areacode = "86";
    this.userid = userid;
    this.phone = phone;
  }
}
