/*
 * Request body for removing a watch the user has bound, identified by terminal id and sent with
 * the user's id and key.
 */
package com.obdevex.kids.network.request;

/**
 * 删除自己绑定的手表<br>
 */
public class DeleteTerminalParams {

    /**
     * 命令字
     */
    private String cmd = "deleteterminal";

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

    public DeleteTerminalParams(String userkey, String userid, String terminalid) {
        super();
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

}
