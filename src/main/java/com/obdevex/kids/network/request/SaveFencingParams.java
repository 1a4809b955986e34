/*
 * Request body with cmd "savefencing" for a fence on one terminal, identified by userkey and
 * terminalid with no userid. Name, description, fencingtype, notice and fencingcode come straight
 * from the arguments; fencingdesc precedes fencingname, so swapped strings would not be caught.
 */
package com.obdevex.kids.network.request;

public class SaveFencingParams {
    private String cmd = "savefencing";
    private String userkey;
    private String terminalid;
    private String fencingdesc;
    private String fencingname;
    private int fencingtype;
    private int notice;
    private int maptype;
    private int fencingcode;

    public SaveFencingParams(String userkey, String terminalid, String fencingdesc, String fencingname, int fencingtype, int notice, int maptype, int fencingcode) {
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.fencingdesc = fencingdesc;
        this.fencingname = fencingname;
        this.fencingtype = fencingtype;
        this.notice = notice;
        this.maptype = 1;//固定为1，忽略传入的maptype
        this.fencingcode = fencingcode;
    }
}
