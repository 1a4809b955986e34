/*
 * Request body with cmd fixed to videojufengloginhandler; the constructor stores the login key,
 * user id and terminal id, which the field comments mark as required.
 */
package com.obdevex.kids.network.request;

/**
 * 视频通话
 *该接口用于获取聚风用户id
 */
public class VideoCallParams {
    //接口名字，必须有
    private String cmd = "videojufengloginhandler";
    //用户登录后生成，必须有
    private String userkey;
    //用户id，必须有
    private String userid;
    //终端ID，必须有
    private String terminalid;
    public VideoCallParams(String userkey, String userid, String terminalid) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
