/*
 * Holds a user key, user id and terminal id for the locationactive command; the class has no
 * channel field.
 */
package com.obdevex.kids.network.request;

public class LocationActiveParams {
  private String cmd;        // locationactive
  private String userkey;
  private String userid;
  private String terminalid;

  public LocationActiveParams(String userkey, String userid, String terminalid) {
    cmd = "locationactive" ;
    this.userkey =userkey;
   this.userid = userid;
    this.terminalid =terminalid;
  }




}
