/*
 * Holds a user id, user key, terminal id and an integer type for the getaskuserterminal command;
 * the constructor also fixes the channel.
 */
package com.obdevex.kids.network.request;

public class GetTerminalAskData {
  private String cmd;   // getaskuserterminal
  private String channel;
  String userid;
  String userkey;
  String terminalid;
  int type;

  public GetTerminalAskData(String userid, String userkey, String terminalid,int type) {
    cmd = "getaskuserterminal";
    channel = "博信股份";
    this.userid = userid;
    this.userkey = userkey;
    this.terminalid = terminalid;
    this.type=type;
  }
}
