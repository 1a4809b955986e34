/*
 * Request body for deleting the geofence relation named by relationId, sent with the user key and
 * no channel field.
 */
package com.obdevex.kids.network.request;

/**
 * 删除地理围栏
 *
 */
public class DeleteFencingParams {

	/**
	 * 命令字
	 */
	private String cmd = "deletefencingrelation";

	/**
	 * 用户身份签名
	 */
	private String userkey;

	/**
	 * 围栏ID
	 */
	private String relationId;

	public DeleteFencingParams(String userkey, String relationId) {
		super();
		this.userkey = userkey;
		this.relationId = relationId;
	}

}
