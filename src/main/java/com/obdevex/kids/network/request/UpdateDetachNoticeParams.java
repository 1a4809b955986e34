/*
 * Request body with cmd "updatedetachnotice" carrying the same begin time, end time, isopen and
 * week fields as the save request, plus detachnoticeid selecting the record. detachnoticeid is the
 * last constructor argument, after week, not beside the terminal identifiers.
 */
package com.obdevex.kids.network.request;

public class UpdateDetachNoticeParams {

    private String cmd = "updatedetachnotice";

    private String userkey;
    private String userid;
    private String terminalid;
    public String begintime;
    public String endtime;
    public int isopen;
    public int week;
    public String detachnoticeid;

    public UpdateDetachNoticeParams(String userkey, String userid, String terminalid,
                                    String begintime, String endtime, int isopen, int week, String detachnoticeid) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.begintime = begintime;
        this.endtime = endtime;
        this.isopen = isopen;
        this.week = week;
        this.detachnoticeid = detachnoticeid;
    }
}
