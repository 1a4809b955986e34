/*
 * Pairs the getdownloadurl command with a channel chosen by the caller rather than a constant.
 */
package com.obdevex.kids.network.request;

public class GetDownloadUrlParams {
	private String cmd; // getdownloadurl
	private String channel;

	public GetDownloadUrlParams(String channel) {
		cmd = "getdownloadurl";
		this.channel = channel;
	}

}
