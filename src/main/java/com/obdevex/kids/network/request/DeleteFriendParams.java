package com.obdevex.kids.network.request;

/**
 * 功能描述：删除白名单中某某好友<br>
 */
public class DeleteFriendParams {

	/**
	 * 命令字
	 */
	private String cmd = "deletefriend";
	/**
	 * 用户ID
	 */
	private String userid;

	/**
	 * 用户身份签名
	 */
	private String userkey;
	/**
	 * 终端ID
	 */
	private String terminalid;
	/**
	 * 终端imei
	 */
	private String imei;
	/**
	 * 联系人ID
	 */
	private String friendid;

	/**
	 * 功能描述：删除联系人<br>
	 * 
	 * @param userid
	 * @param userkey
	 * @param terminalid
	 * @param imei
	 * @param friendid
	 */
	public DeleteFriendParams(String userid, String userkey, String terminalid, String imei, String friendid) {
		this.userid = userid;
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.imei = imei;
		this.friendid = friendid;
	}

}
