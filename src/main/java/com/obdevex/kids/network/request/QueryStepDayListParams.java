/*
 * Carries a user key, terminal id, begin date and end date for the querystepdaylist command. The
 * dates are plain strings and are stored without any check.
 */
package com.obdevex.kids.network.request;

/**
 *  用于查询用户计步数据，天的计步
 */
public class QueryStepDayListParams {
    private String cmd;     //querystepdaylist
    private String userkey;
    private String terminalid;
    private String begintime;   // 开始日期
    private String endtime;     // 结束日期

    public QueryStepDayListParams(String userkey, String terminalid, String begintime, String endtime) {
        cmd = "querystepdaylist";
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.begintime = begintime;
        this.endtime = endtime;
    }
}
