/*
 * Request body with cmd "savedetachnotice" carrying a begin time, an end time, an isopen flag and
 * a week value for one terminal identified by userkey, userid and terminalid. All values are
 * stored exactly as passed.
 */
package com.obdevex.kids.network.request;

public class SaveDetachNoticeParams {
    private String cmd = "savedetachnotice";
    private String userkey;
    private String userid;
    private String terminalid;
    public String begintime;
    public String endtime;
    public int isopen;
    public int week;

    public SaveDetachNoticeParams(String userkey, String userid, String terminalid, String begintime, String endtime, int isopen, int week) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.begintime = begintime;
        this.endtime = endtime;
        this.isopen = isopen;
        this.week = week;
    }
}
