/*
 * Holds a user key, user id, terminal id, product pay id and order id for the productpicpaydown
 * command; the constructor also fixes the channel.
 */
package com.obdevex.kids.network.request;

public class OscardPictureDownParams {

    private String cmd; // productpicpaydown
	private String channel;
    private String userkey;
    private String userid;
    private String terminalid;

	private String productpayid;
    private String orderid; // 为空时发送空串

  public OscardPictureDownParams(String userkey, String userid, String terminalid,String
		  productpayid,String orderid) {
		cmd ="productpicpaydown";
		channel="博信股份";
    this.userkey = userkey;
    this.userid = userid;
    this.terminalid = terminalid;
		this.productpayid=productpayid;
        // A null orderid becomes ""; any other value is kept exactly as passed.
        this.orderid = orderid==null?"":orderid;
  }
}
