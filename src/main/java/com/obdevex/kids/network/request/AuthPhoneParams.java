/*
 * Request body for the authphone command: fixed command and channel values plus the user's id and
 * key, a phone number, an IMEI, an integer pass flag and a related log id, all set once by the
 * constructor.
 */
package com.obdevex.kids.network.request;

public class AuthPhoneParams {

	/**
	 * 命令字
	 */
	private String cmd = "authphone";
	/**
	 * 渠道号
	 */
	private String channel = "博信股份";

	/**
	 * 用户身份签名
	 */
	private String userkey;
	/**
	 * 用户身份唯一标识
	 */
	private String userid;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * 识别码
	 */
	private String imei;
	/**
	 * 是否通过
	 */
	private int ispass;
	/**
	 * 关联的日志ID
	 */
	private String logid;
	
	public AuthPhoneParams(String userkey, String userid, String phone, String imei, int ispass, String logid) {
		super();
		this.userkey = userkey;
		this.userid = userid;
		this.phone = phone;
		this.imei = imei;
		this.ispass = ispass;
		this.logid = logid;
	}

	

}
