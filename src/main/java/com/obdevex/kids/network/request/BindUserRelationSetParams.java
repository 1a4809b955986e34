/*
 * Request body for binding another relative to a watch; it pairs the caller's id and key with the
 * new relative's phone and password.
 */
package com.obdevex.kids.network.request;

/**
 * 功能描述：绑定其他家长,亲属关系<br>
 */
public class BindUserRelationSetParams {

	/**
	 * 命令字
	 */
	private String cmd = "binduserrelationset";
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
	 * 手表唯一识别码（IMEI/CID）
	 */
	private String unnid;
	/**
	 * 国家代码
	 */
	private String country;
	/**
	 * 添加亲属的手机号码
	 */
	private String username;
	/**
	 * 添加亲属的登入密码
	 */
	private String userpwd;

	/**
	 * Arguments come userid first, then userkey, the reverse of the field declarations; phone
	 * fills username and password fills userpwd.
	 */
	public BindUserRelationSetParams(String userid, String userkey, String unnid, String country, String phone,String password) {
		super();
		this.userid = userid;
		this.userkey = userkey;
		this.unnid = unnid;
		this.country = country;
		this.username = phone;
		this.userpwd = password;
	}

}
