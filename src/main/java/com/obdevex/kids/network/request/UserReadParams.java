/*
 * Request body for the userread command: cmd is fixed when the object is created, and the
 * constructor takes userkey, userid and terminalid in that order.
 */
package com.obdevex.kids.network.request;

/**
 * 管理员讯息推播
 *该接口请求authpass列表，authphone列表，kickuser列表，ownerchange列表
 */
public class UserReadParams {
    //接口名字，必须有
    private String cmd = "userread";
    //用户登录后生成，必须有
    private String userkey;
    //用户id，必须有
    private String userid;
    //终端ID，必须有
    private String terminalid;
    public UserReadParams(String userkey, String userid, String terminalid) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
