/*
 * Request body with cmd "savealarm" for the terminal identified by userkey, userid and terminalid.
 * The time string, isopen flag, ringid, week value and name are stored exactly as passed, with no
 * validation or conversion.
 */
package com.obdevex.kids.network.request;

public class SaveAlarmParams {
    private String cmd = "savealarm";
    private String userkey;
    private String userid;
    private String terminalid;
    public String time;
    public int isopen;
    public int ringid;
    public int week;
    public String name;

    public SaveAlarmParams(String userkey, String userid, String terminalid, String time, int isopen, int ringid, int week, String name) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.time = time;
        this.isopen = isopen;
        this.ringid = ringid;
        this.week = week;
        this.name = name;
    }
}
