/*
 * Request body that registers a parent and binds them to a watch, filled once by the constructor
 * alongside fixed command and channel values.
 */
package com.obdevex.kids.network.request;

/**
 * 功能描述：注册并绑定家长亲属关系<br>
 * 
 */
public class BindUserRelationParams {

	/**
	 * 命令字
	 */
	private String cmd = "binduserrelation";
	/**
	 * 渠道号
	 */
	private String channel = "博信股份";

	/**
	 * 用户昵称
	 */
	private String nickname;
	/**
	 * 手表唯一识别码（IMEI/CID）
	 */
	private String unnid;
	/**
	 * 注册类型
	 */
	private String registtype;
	/**
	 * 国家代码
	 */
	private String country;
	/**
	 * 用户名（手机号）
	 */
	private String username;
	
	/**
	 * 登入密码
	 */
	private String userpwd;
	
	public BindUserRelationParams(String nickname, String unnid, int registtype, String country, String phone,String password) {
		super();
		this.nickname = nickname;
		this.unnid = unnid;
		// registtype is kept as text, so an argument of 1 is stored as "1".
		this.registtype = String.valueOf(registtype);
		this.country = country;
		// The phone argument becomes username and password becomes userpwd.
		this.username = phone;
		this.userpwd = password;
	}

}
