/*
 * Holds a user key and terminal id for the querywhitelist command.
 */
package com.obdevex.kids.network.request;

public class QueryWhiteListParams {

  private String cmd;       // querywhitelist
  private String userkey;
  private String terminalid;

  public QueryWhiteListParams(String userkey, String terminalid) {
    cmd = "querywhitelist";
    this.userkey = userkey;
    this.terminalid = terminalid;
  }
}
