/*
 * Holds a user key, user id and terminal id for the productpayquery command; the constructor fixes
 * the command and channel.
 */
package com.obdevex.kids.network.request;

public class OscardProductsParams {

    private String cmd; // productpayquery
	private String channel;
    private String userkey;
    private String userid;
    private String terminalid;

    public OscardProductsParams(String userkey, String userid, String terminalid) {
        cmd = "productpayquery";
	    channel = "博信股份";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

}
