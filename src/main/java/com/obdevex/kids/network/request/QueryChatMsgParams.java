/*
 * Holds a user id, user key and terminal id for the querychatmsgnew command.
 */
package com.obdevex.kids.network.request;

public class QueryChatMsgParams {
  private String cmd;       // querychatmsgnew
  private String userid;
  private String userkey;
  private String terminalid;

  public QueryChatMsgParams(String userid, String userkey, String terminalid) {
    cmd = "querychatmsgnew";
    this.userid = userid;
    this.userkey = userkey;
    this.terminalid = terminalid;
  }
}
