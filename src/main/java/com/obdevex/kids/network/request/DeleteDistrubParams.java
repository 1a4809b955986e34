/*
 * Request body for deleting one do-not-disturb entry; only the user key and the entry id are set,
 * with no user or terminal id.
 */
package com.obdevex.kids.network.request;

/**
 * 删除特定的免打扰时间<br>
 */
public class DeleteDistrubParams {

	/**
	 * 命令字
	 */
	private String cmd = "disturbdeletehandler";

	/**
	 * 渠道号
	 */
	private String channel = "博信股份";

	/**
	 * 用户身份签名
	 */
	private String userkey;

	/**
	 * 免打扰设置ID
	 */
	private String disturbid;

	public DeleteDistrubParams(String userkey, String disturbid) {
		super();
		this.userkey = userkey;
		this.disturbid = disturbid;
	}

}
