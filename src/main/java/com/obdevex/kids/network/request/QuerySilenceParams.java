/*
 * Holds a user key and terminal id for the querysilence command.
 */
package com.obdevex.kids.network.request;

public class QuerySilenceParams {
  private String cmd;       // querysilence
  private String userkey;
  private String terminalid;

  public QuerySilenceParams(String userkey, String terminalid) {
    cmd = "querysilence";
    this.userkey = userkey;
    this.terminalid = terminalid;
  }
}
