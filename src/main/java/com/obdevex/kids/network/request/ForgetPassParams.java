/*
 * Bundles a phone number and country code with the fixed forgetpass command and the fixed channel
 * value.
 */
package com.obdevex.kids.network.request;

public class ForgetPassParams {
  private String cmd;               //forgetpass
  private String channel;
  private String phone;
  private String country;

  public ForgetPassParams(String phone, String country) {
    cmd = "forgetpass";
    channel = "博信股份";
    this.phone = phone;
    this.country = country;
  }
}
