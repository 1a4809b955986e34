/*
 * Holds a user key, terminal id and user id for the getquerysiminfoway command.
 */
package com.obdevex.kids.network.request;

public class GetQuerySIMInfoWayParams {
	private String cmd;// getquerysiminfoway

	/**
	 * These three fields are package-private, while cmd is private.
	 */
	String userkey;
	String terminalid;
	String userid;

	public GetQuerySIMInfoWayParams(String userkey, String userid, String terminalid) {
    cmd = "getquerysiminfoway";
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.userid = userid;
	}
}
