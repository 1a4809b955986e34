/*
 * Holds a user key, user id, terminal id and product pay id for the productpicpayquery command;
 * the constructor also fixes the channel.
 */
package com.obdevex.kids.network.request;

public class OscardPicturesParams {

    private String cmd; // productpicpayquery
	private String channel;
    private String userkey;
    private String userid;
    private String terminalid;
	private String productpayid;

    public OscardPicturesParams(String userkey, String userid, String terminalid,String productpayid) {
        cmd = "productpicpayquery";
	  channel = "博信股份";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
	    this.productpayid = productpayid;
    }

}
