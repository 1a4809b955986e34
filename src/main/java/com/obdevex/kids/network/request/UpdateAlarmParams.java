/*
 * Request body with cmd "updatealarm": the same alarm fields as the save request plus an alarmid
 * string naming which alarm to change. The constructor order is userkey, userid, terminalid,
 * alarmid, then time, isopen, ringid, week and name.
 */
package com.obdevex.kids.network.request;

public class UpdateAlarmParams {

    private String cmd = "updatealarm";
    private String userkey;
    private String userid;
    private String terminalid;
    private String alarmid;
    public String time;
    public int isopen;
    public int ringid;
    public int week;
    public String name;

    public UpdateAlarmParams(String userkey, String userid, String terminalid, String alarmid, String time, int isopen, int ringid, int week, String name) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.alarmid = alarmid;
        this.time = time;
        this.isopen = isopen;
        this.ringid = ringid;
        this.week = week;
        this.name = name;
    }
}
