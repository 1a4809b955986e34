/*
 * Request body with cmd "disturbupdatehandler" and a fixed channel. It identifies the record by
 * disturbid and userkey only, with no userid or terminalid, and the constructor takes week before
 * isopen.
 */
package com.obdevex.kids.network.request;

public class UpdateDistrubParams {

    private String cmd = "disturbupdatehandler";
    private String channel = "博信股份";
    private String userkey;
    private String disturbid;
    private String begintime;
    private String endtime;
    private int week;
    private int isopen;

    public UpdateDistrubParams(String userkey, String disturbid, String begintime, String endtime, int week, int isopen) {
        this.userkey = userkey;
        this.disturbid = disturbid;
        this.begintime = begintime;
        this.endtime = endtime;
        this.week = week;
        this.isopen = isopen;
    }

}
