/*
 * Describes a time window for the locus command: a user key, a terminal id, begin and end times as
 * strings, and an integer position type.
 */
package com.obdevex.kids.network.request;

public class LocusParams {
  private String cmd;        // locus
  private String userkey;
  private String terminalid;
  private String begintime;
  private String endtime;
  private int positiontype;

  public LocusParams(String userkey, String terminalid, String begintime, String endtime, int
      positionType) {
    cmd = "locus";
    this.userkey = userkey;
    this.terminalid = terminalid;
    this.begintime = begintime;
    this.endtime = endtime;
    this.positiontype = positionType;
  }
}
