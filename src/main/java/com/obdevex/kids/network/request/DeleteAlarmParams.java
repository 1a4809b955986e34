/*
 * Request body for deleting one alarm reminder, identified by terminal and alarm id and sent with
 * the user's id and key; it has no channel field.
 */
package com.obdevex.kids.network.request;

/**
 * 删除闹钟提醒记录(家长)<br>
 */
public class DeleteAlarmParams {

    /**
     * 命令字
     */
    private String cmd = "deletealarm";

    /**
     * 用户身份签名
     */
    private String userkey;

    /**
     * 用户ID
     */
    private String userid;

    /**
     * 终端ID
     */
    private String terminalid;

    /**
     * 闹钟ID
     */
    private String alarmid;

    public DeleteAlarmParams(String userkey, String userid, String terminalid, String alarmid) {
        super();
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.alarmid = alarmid;
    }

}
