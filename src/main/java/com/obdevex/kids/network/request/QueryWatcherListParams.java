/*
 * Holds a user key and terminal id for the querywatcherlist command.
 */
package com.obdevex.kids.network.request;

public class QueryWatcherListParams {
	private String cmd;       // querywatcherlist
	private String userkey;
	private String terminalid;

	public QueryWatcherListParams(String userkey, String terminalid) {
		cmd = "querywatcherlist";
		this.userkey = userkey;
		this.terminalid = terminalid;
	}
}
