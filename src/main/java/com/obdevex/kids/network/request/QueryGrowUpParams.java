package com.obdevex.kids.network.request;

/**
 * The grow-up records of one watch, newest first (GrowUpActivity); they are saved with
 * SaveGrowUpParams.
 */
public class QueryGrowUpParams implements HttpParams {
    private String cmd = "querygrowupbpo";
    private String version = "1.0";
    private String licence = "YOUR_LICENCE";
    private String site = "";
    private String requesttype = "1";

    private String userid;
    private String userkey;
    private String terminalid;

    public QueryGrowUpParams(String userid, String userkey, String terminalid) {
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

    @Override
    public String cmd() {
        return cmd;
    }
}
