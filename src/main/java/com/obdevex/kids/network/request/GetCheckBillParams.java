/*
 * Holds a user key, user id and terminal id for the getbill command, which the constructor fixes.
 */
package com.obdevex.kids.network.request;

public class GetCheckBillParams {
	private String cmd; // getbill
	private String userkey;// 用户key
	private String userid;// 用户id
	private String terminalid;// 终端id

	public GetCheckBillParams(String userkey, String userid, String terminalid) {
		cmd = "getbill";
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}
}
