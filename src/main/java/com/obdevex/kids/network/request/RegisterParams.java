/*
 * Request body for registration: the fixed cmd "register" and a fixed channel, with the caller's
 * username, password, validation code and country stored unchanged.
 */
package com.obdevex.kids.network.request;

public class RegisterParams {
    private String cmd = "register";
    private String channel = "博信股份";
    private String username;
    private String userpwd;
    private String validcode;
    private String country;

    public RegisterParams(String username, String userpwd, String validcode, String country) {
        this.username = username;
        this.userpwd = userpwd;
        this.validcode = validcode;
        this.country = country;
    }
}
