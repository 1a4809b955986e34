/*
 * Request body with cmd "updateuser" and a fixed channel, carrying a username with both userpwd
 * and newpwd alongside userkey and userid.
 */
package com.obdevex.kids.network.request;

public class UpdateUserParams {

    private String cmd = "updateuser";
    private String channel = "博信股份";

    private String userkey;
    private String userid;
    private String username;
    private String userpwd;
    private String newpwd;

    public UpdateUserParams(String userkey, String userid, String username, String userpwd, String newpwd) {
        this.userkey = userkey;
        this.userid = userid;
        this.username = username;
        this.userpwd = userpwd;
        this.newpwd = newpwd;

    }
}
