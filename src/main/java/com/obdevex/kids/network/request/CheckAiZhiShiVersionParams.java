/*
 * Version-check request body: fixed command and channel values plus the user id and key from the
 * constructor.
 */
package com.obdevex.kids.network.request;

/**
 * 检测版本更新<br>
 */
public class CheckAiZhiShiVersionParams {

	private String cmd = "askversion";
	/**
	 * 渠道号
	 */
	private String channel = "博信股份";

	/**
	 * 用户ID
	 */
	private String userid;
	/**
	 * 用户身份签名
	 */
	private String userkey;
	
	public CheckAiZhiShiVersionParams(String userid, String userkey) {
		super();
		this.userid = userid;
		this.userkey = userkey;
	}
	
}
