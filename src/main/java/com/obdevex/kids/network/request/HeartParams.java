/*
 * Holds a user key and user id for the heart command, which the constructor fixes.
 */
package com.obdevex.kids.network.request;

public class HeartParams {
  private String cmd;            //heart
  private String userkey;
  private String userid;

  public HeartParams(String userkey, String userid) {
    cmd = "heart";
    this.userkey = userkey;
    this.userid = userid;
  }
}
