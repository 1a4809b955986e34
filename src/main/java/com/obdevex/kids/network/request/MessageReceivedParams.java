/*
 * Holds a user key, user id, terminal id and an integer type for the messagereceived command.
 */
package com.obdevex.kids.network.request;

public class MessageReceivedParams {
  private String cmd;// messagereceived

  private String userkey;
  private String userid;
  private String terminalid;
  private int type;

  public MessageReceivedParams(String userkey, String userid, String terminalid, int type) {
    cmd = "messagereceived";
    this.userkey = userkey;
    this.userid = userid;
    this.terminalid = terminalid;
    this.type = type;
  }
}
