/*
 * Builds a querychannelconfig object that holds only the fixed command and channel.
 */
package com.obdevex.kids.network.request;

public class QRcodeRequestParams {
	private String cmd;
	private String channel;

	public QRcodeRequestParams() {
		cmd = "querychannelconfig";
		channel = "博信股份";
	}
}
