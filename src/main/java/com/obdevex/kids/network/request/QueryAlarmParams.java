/*
 * Holds a user key and terminal id for the queryalarm command.
 */
package com.obdevex.kids.network.request;

public class QueryAlarmParams {

    private String cmd; // queryalarm
    private String userkey; // 用户key
    private String terminalid; // 终端用户id

    public QueryAlarmParams(String userkey, String terminalid) {
        cmd = "queryalarm";
        this.userkey = userkey;
        this.terminalid = terminalid;
    }
}
