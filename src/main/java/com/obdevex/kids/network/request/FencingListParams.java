/*
 * Request body for listing a terminal's geofences, carrying only the user key and terminal id
 * besides the command.
 */
package com.obdevex.kids.network.request;

/**
 * 功能描述：地理围栏列表
 */
public class FencingListParams {

	/**
	 * 命令字
	 */
	private String cmd = "getfencinglist";

	/**
	 * 用户身份签名
	 */
	private String userkey;

	/**
	 * 终端ID
	 */
	private String terminalid;
	public FencingListParams(String userkey, String terminalid) {
		super();
		this.userkey = userkey;
		this.terminalid = terminalid;
	}
	
	

}
