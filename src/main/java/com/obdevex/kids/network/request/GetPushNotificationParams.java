/*
 * Holds a user key and user id for the getpushnotification command, which the constructor fixes.
 */
package com.obdevex.kids.network.request;

public class GetPushNotificationParams {
	private String cmd;       // getpushnotification
	private String userkey;
	private String userid;

	public GetPushNotificationParams(String userkey, String userid) {
		cmd = "getpushnotification";
		this.userkey = userkey;
		this.userid = userid;
	}
}
