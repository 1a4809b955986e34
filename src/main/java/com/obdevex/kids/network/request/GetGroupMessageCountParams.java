/*
 * Carries a user key, user id and terminal id for the querygroupchatmsgcounthandler command; the
 * command name is the only fixed value.
 */
package com.obdevex.kids.network.request;

public class GetGroupMessageCountParams {
  private String cmd;       // querygroupchatmsgcounthandler
  private String userkey;
  private String userid;
  private String terminalid;

  public GetGroupMessageCountParams(String userkey, String userid, String terminalid) {
    cmd = "querygroupchatmsgcounthandler";
    this.userkey = userkey;
    this.userid = userid;
    this.terminalid = terminalid;
  }
}
