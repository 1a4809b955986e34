/*
 * Has the same fields as the day-list parameters but uses the querystephourlist command. Begin and
 * end are passed through as strings without checks.
 */
package com.obdevex.kids.network.request;

/**
 *  用于查询用户计步数据，小时的计步
 */
public class QueryStepHourListParams {
    private String cmd;     //querystephourlist
    private String userkey;
    private String terminalid;
    private String begintime;   // 开始日期
    private String endtime;     // 结束日期

    public QueryStepHourListParams(String userkey, String terminalid, String begintime, String endtime) {
        cmd = "querystephourlist";
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.begintime = begintime;
        this.endtime = endtime;
    }
}
