/*
 * Holds a username, password and country code for the login command; the constructor stores the
 * caller's values first, then fixes the command and channel.
 */
package com.obdevex.kids.network.request;

public class LoginParams {
    private String cmd;     // login
    private String channel;
    private String username;
    private String userpwd;
    private String country; // 国家码

    public LoginParams(String username, String userpwd, String country) {
        this.username = username;
        this.userpwd = userpwd;
        this.country = country;
        this.cmd = "login";
        this.channel = "博信股份";
    }
}
