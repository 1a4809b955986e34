package com.obdevex.kids.network.request;

/**
 * 查询计划消息列表
 <p/>
 * 该接口为查询计划消息列表
 */
public class VoiceScheduleListParams {
    //接口名字，必须有
    private String cmd = "queryWarnInfoList";
    //用户id，必须有
    private String userid;
    //用户登录验证信息，必须有
    private String userkey;
    //终端ID，必须有
    private String terminalid;

    /**
     * userid comes before userkey here; swapped String arguments still compile.
     */
    public VoiceScheduleListParams(String userid, String userkey, String terminalid) {
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
    }
}
