/*
 * Request body with cmd "updatesilence": the begin time, end time, isopen and week fields of the
 * save request, plus silenceid picking the record to change. The constructor puts silenceid last,
 * after week, and stores every value unchanged.
 */
package com.obdevex.kids.network.request;

public class UpdateSilenceParams {

    private String cmd = "updatesilence";

    private String userkey;
    private String userid;
    private String terminalid;
    public String begintime;
    public String endtime;
    public int isopen;
    public int week;
    public String silenceid;

    public UpdateSilenceParams(String userkey, String userid, String terminalid, String begintime,
                               String endtime, int isopen, int week, String silenceid) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.begintime = begintime;
        this.endtime = endtime;
        this.isopen = isopen;
        this.week = week;
        this.silenceid = silenceid;
    }
}
