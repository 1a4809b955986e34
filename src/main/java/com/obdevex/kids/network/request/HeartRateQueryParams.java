/*
 * Holds a user key, terminal id and date string for the heartratequery command; the date is stored
 * as given and is not parsed.
 */
package com.obdevex.kids.network.request;

public class HeartRateQueryParams {
    private String cmd; // heartratequery
    private String channel;
    private String userkey;
    private String terminalid;
    private String strdate; // 日期

    public HeartRateQueryParams(String userkey, String terminalid, String strdate) {
        cmd = "heartratequery";
        channel = "博信股份";
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.strdate = strdate;
    }

}
