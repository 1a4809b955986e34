/*
 * Holds a user id, user key, terminal id and an IMEI string for the queryfriend command.
 */
package com.obdevex.kids.network.request;

public class QueryFriendParams {
  private String cmd;       // queryfriend
  private String userid;
  private String userkey;
  private String terminalid;
  private String imei;


  public QueryFriendParams(String userid, String userkey, String terminalid, String imei) {
    cmd = "queryfriend";
    this.userid = userid;
    this.userkey = userkey;
    this.terminalid = terminalid;
    this.imei = imei;
  }
}
