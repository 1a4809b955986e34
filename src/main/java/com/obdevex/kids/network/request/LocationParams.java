/*
 * Holds a user key and terminal id for the location command; the class has no user id field.
 */
package com.obdevex.kids.network.request;

public class LocationParams {

    private String cmd;      // location
    private String  userkey;
    private String terminalid;

    public LocationParams(String userkey, String terminalid) {
        this.cmd = "location";
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

}
