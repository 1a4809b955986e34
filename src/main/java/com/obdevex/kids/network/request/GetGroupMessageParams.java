/*
 * Carries a user key, user id and terminal id for the querygroupchatmsghandler command; the class
 * has no channel field.
 */
package com.obdevex.kids.network.request;

public class GetGroupMessageParams {
  private String cmd;       // querygroupchatmsghandler
  private String userkey;
  private String userid;
  private String terminalid;

  public GetGroupMessageParams(String userkey, String userid, String terminalid) {
    cmd = "querygroupchatmsghandler";
    this.userkey = userkey;
    this.userid = userid;
    this.terminalid = terminalid;
  }
}
