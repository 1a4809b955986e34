/*
 * Carries a phone number and country code for the getvalidcodeforreset command; the constructor
 * fixes the command and channel.
 */
package com.obdevex.kids.network.request;

public class GetValidCodeForResetParams {
  private String cmd;               // getvalidcodeforreset
  private String channel;
  private String phone;
  private String country;

  public GetValidCodeForResetParams(String phone, String country) {
    cmd = "getvalidcodeforreset";
    channel = "博信股份";
    this.phone =  phone;
    this.country = country;
  }
}
