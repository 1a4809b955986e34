/*
 * Request body that hides or deletes a terminal's blackboard records; type picks the action, and
 * every field except cmd has package-private access.
 */
package com.obdevex.kids.network.request;

/**
 * 作用：删除或者隐藏黑板记录
 */

public class ClearAiZhiShiBlackboardDataParam {

    private String cmd = "deleteaskuserterminal";
    String channel = "博信股份";
    String userid;
    String userkey;
    String terminalid;
    int type;       // 1 隐藏; 2 删除

    public ClearAiZhiShiBlackboardDataParam(String userid, String userkey, String terminalid, int type) {
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.type = type;
    }
}
