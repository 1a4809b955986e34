/*
 * Request body for deleting one whitelist entry, identified by terminal id and phoneid and sent
 * with the user's id and key.
 */
package com.obdevex.kids.network.request;

/**
 * 删除白名单<br>
 */
public class DeleteWhiteListParams {

    /**
     * 命令字
     */
    private String cmd = "deletewhitelist";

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
     * 白名单ID
     */
    private String phoneid;

    public DeleteWhiteListParams(String userkey, String userid, String terminalid, String phoneid) {
        super();
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.phoneid = phoneid;
    }
}
