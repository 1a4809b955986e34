/*
 * Holds a user id, user key and terminal id for the querydetachnotice command; the class has no
 * channel field.
 */
package com.obdevex.kids.network.request;

public class QueryDetachNoticeParams {
  private String cmd;       // querydetachnotice
  private String userid;
  private String userkey;
  private String terminalid;

  public QueryDetachNoticeParams(String userid, String userkey, String terminalid) {
    cmd = "querydetachnotice";
    this.userid = userid;
    this.userkey = userkey;
    this.terminalid = terminalid;
  }
}
