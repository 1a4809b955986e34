/*
 * Request body with cmd "savegrowupbpo" and, unlike the other classes here, an implementation of
 * HttpParams. It adds fixed version, licence, site and requesttype values to the caller's ids,
 * content text and filelist string.
 */
package com.obdevex.kids.network.request;

public class SaveGrowUpParams implements HttpParams {
    private String cmd = "savegrowupbpo";
    private String version = "1.0";
    private String licence = "YOUR_LICENCE";
    private String site = "";
    private String requesttype = "1";

    private String userid;
    private String userkey;
    private String terminalid;
    private String content;
    private String filelist;

    public SaveGrowUpParams(String userid, String userkey, String terminalid, String content, String filelist) {
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.content = content;
        this.filelist = filelist;
    }

    /**
     * Exposes the fixed command string through HttpParams, so code working against that interface
     * can read it without touching the private field.
     */
    @Override
    public String cmd() {
        return cmd;
    }
}
