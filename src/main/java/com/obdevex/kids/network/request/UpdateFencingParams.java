/*
 * Request body with cmd "updatefencing": the fence fields of the save request plus fencingid,
 * keyed by userkey and terminalid without userid. It has no fencingcode field, and the constructor
 * takes fencingid between notice and maptype.
 */
package com.obdevex.kids.network.request;

public class UpdateFencingParams {

    private String cmd = "updatefencing";
    private String userkey;
    private String terminalid;
    private String fencingdesc;
    private String fencingname;
    private int fencingtype;
    private int notice;
    private String fencingid;
    private int maptype;

    public UpdateFencingParams(String userkey, String terminalid, String fencingdesc, String fencingname,
                               int fencingtype, int notice, String fencingid, int maptype) {
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.fencingdesc = fencingdesc;
        this.fencingname = fencingname;
        this.fencingtype = fencingtype;
        this.notice = notice;
        this.fencingid = fencingid;
        this.maptype = 1;//固定为1，忽略传入的maptype
    }

}
