/*
 * Holds a user key and a userterminalid for the queryuserterminalimageurlhandler command; the
 * class has no user id or channel field.
 */
package com.obdevex.kids.network.request;

public class GetTerminalIconUrlParams {
	private String cmd; // queryuserterminalimageurlhandler
	private String userkey;
	private String userterminalid;

	public GetTerminalIconUrlParams(String userkey, String userterminalid) {
		cmd = "queryuserterminalimageurlhandler";
		this.userkey = userkey;
		this.userterminalid = userterminalid;
	}
}
