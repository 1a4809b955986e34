/*
 * Request body for saving a do-not-disturb period on a terminal: fixed command and channel values
 * plus the six constructor arguments. No accessors are declared, so the values can only be read
 * through reflection or serialization.
 */
package com.obdevex.kids.network.request;

/**
 * 功能描述：添加/修改免打扰时间段
 *
 */
public class AddDistrubParams {

	/**
	 * 命令字
	 */
	private String cmd = "disturbsavehandler";

	/**
	 * 渠道号
	 */
	private String channel = "博信股份";

	/**
	 * 用户身份签名
	 */
	private String userkey;
	/**
	 * 终端ID
	 */
	private String terminalid;
	/**
	 * 开始时间
	 */
	private String begintime;
	/**
	 * 结束时间
	 */
	private String endtime;
	/**
	 * 选择星期
	 */
	private int week;
	/**
	 * 是否开启
	 */
	private int isopen;

	public AddDistrubParams(String userkey, String terminalid, String begintime, String endtime, int week,
			int isopen) {
		super();
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.begintime = begintime;
		this.endtime = endtime;
		this.week = week;
		this.isopen = isopen;
	}

}
