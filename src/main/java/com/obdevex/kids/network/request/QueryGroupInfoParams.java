/*
 * Holds a user key and terminal id for the querygroupchatinfohandler command.
 */
package com.obdevex.kids.network.request;

public class QueryGroupInfoParams {
  private String cmd;       // querygroupchatinfohandler
  private String userkey;
  private String terminalid;

  public QueryGroupInfoParams(String userkey, String terminalid) {
    cmd = "querygroupchatinfohandler";
    this.userkey = userkey;
    this.terminalid = terminalid;
  }
}
