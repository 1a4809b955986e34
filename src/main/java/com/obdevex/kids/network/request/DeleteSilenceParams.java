/*
 * Request body for deleting one mute record, identified by terminal and record id and sent with
 * the user's id and key; it has no channel field.
 */
package com.obdevex.kids.network.request;

/**
 * 删除禁音记录(家长)<br>
 */
public class DeleteSilenceParams {

    /**
     * 命令字
     */
    private String cmd = "deletesilence";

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
     * 禁音记录ID
     */
    private String silenceid;

    public DeleteSilenceParams(String userkey, String userid, String terminalid, String silenceid) {
        super();
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.silenceid = silenceid;
    }

}
