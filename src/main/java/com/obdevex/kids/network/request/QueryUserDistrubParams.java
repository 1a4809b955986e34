/*
 * Holds a user id, user key and terminal id for the queryuserterminaldisturbhandler command; the
 * constructor also fixes the channel.
 */
package com.obdevex.kids.network.request;

public class QueryUserDistrubParams {

  private String cmd; // queryuserterminaldisturbhandler
  private String channel;

  private String userid;
  private String userkey;
  private String terminalid;

  public QueryUserDistrubParams(String userid, String userkey, String terminalid) {
    this.cmd = "queryuserterminaldisturbhandler";
    this.channel = "博信股份";
    this.userid = userid;
    this.userkey = userkey;
    this.terminalid = terminalid;
  }
}
