/*
 * Holds a user key and a userterminalid for the queryuserterminainfolist command.
 */
package com.obdevex.kids.network.request;

public class QueryUserTerminalInfoParams {
  private String cmd;       // queryuserterminainfolist
  private String userkey;
  private String userterminalid;

  public QueryUserTerminalInfoParams(String userkey, String userterminalid) {
    cmd = "queryuserterminainfolist";
    this.userkey = userkey;
    this.userterminalid = userterminalid;
  }
}
