/*
 * Same field layout as the registration request but with cmd "resetpwd": a fixed channel plus the
 * caller's username, userpwd, validcode and country, stored as passed.
 */
package com.obdevex.kids.network.request;

public class ResetPwdParams {
    private String cmd = "resetpwd";
    private String channel = "博信股份";
    private String username;
    private String userpwd;
    private String validcode;
    private String country;

    public ResetPwdParams(String username, String userpwd, String validcode, String country) {
        this.username = username;
        this.userpwd = userpwd;
        this.validcode = validcode;
        this.country = country;
    }
}
