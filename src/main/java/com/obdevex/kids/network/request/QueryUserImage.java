/*
 * Holds a user id and user key for the queryuserimagehandler command; the class has no terminal id
 * field.
 */
package com.obdevex.kids.network.request;

public class QueryUserImage {

    private String cmd; // queryuserimagehandler
    private String userid;
    private String userkey;

    public QueryUserImage(String userid, String userkey) {
        cmd = "queryuserimagehandler";
        this.userid = userid;
        this.userkey = userkey;
    }

}
