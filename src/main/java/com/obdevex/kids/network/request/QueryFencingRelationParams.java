/*
 * Holds a user key, terminal id and fencing id for the queryfencingrelation command.
 */
package com.obdevex.kids.network.request;

public class QueryFencingRelationParams {
  private String cmd;       // queryfencingrelation
  private String userkey;
  private String terminalid;
  private String fencingid;

  public QueryFencingRelationParams(String userkey, String terminalid, String fencingid) {
    cmd = "queryfencingrelation";
    this.userkey = userkey;
    this.terminalid = terminalid;
    this.fencingid = fencingid;
  }
}
