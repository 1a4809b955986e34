package com.obdevex.kids.network.request;

/**
 * 功能描述：删除提醒<br>
 */
public class DeleteVoiceScheduleParams {
	
	/**
	 * 命令字
	 */	
	private String cmd = "deleteWarnInfo"; 
	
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
	 * @param userid
	 * @param userkey
	 * @param terminalid
	 * @param id 提醒ID
	 */
	public DeleteVoiceScheduleParams(String userid, String userkey, String terminalid, String id) {
		super();
		this.userid = userid;
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.warninfoid = id;
	}

	/**
	 * 提醒ID
	 */		
	private String warninfoid;
	
	
}
