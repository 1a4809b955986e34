/*
 * Request body with cmd "search" that carries only the userkey, userid and terminalid identifying
 * the caller and the watch.
 */
package com.obdevex.kids.network.request;

public class SearchParams {
    private String cmd = "search";
    private String userkey;
    private String userid;
    private String terminalid;

    public SearchParams(String userkey, String userid, String terminalid) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
