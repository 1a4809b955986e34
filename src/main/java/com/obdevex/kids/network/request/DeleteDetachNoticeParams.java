/*
 * Request body for deleting one separation notice, identified by terminal and notice id and sent
 * with the user's id and key; it has no channel field.
 */
package com.obdevex.kids.network.request;

/**
 * 删除分离记录通知<br>
 */
public class DeleteDetachNoticeParams {

    /**
     * 命令字
     */
    private String cmd = "deletedetachnotice";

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
     * 分离记录ID
     */
    private String detachnoticeid;

    public DeleteDetachNoticeParams(String userkey, String userid, String terminalid, String detachnoticeid) {
        super();
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.detachnoticeid = detachnoticeid;
    }

}
