/*
 * Holds a user key and terminal id for the disturbqueryhandler command; the constructor fixes the
 * command and channel.
 */
package com.obdevex.kids.network.request;

public class QueryDistrubParams {

    private String cmd; // disturbqueryhandler
    private String channel;

    private String userkey;
    private String terminalid;

    public QueryDistrubParams(String userkey, String terminalid) {
        cmd = "disturbqueryhandler";
        channel = "博信股份";
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

}
