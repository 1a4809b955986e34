/*
 * Request body with cmd "sleepcheckinfoget", keyed by userkey, terminalid and a date string; it
 * carries no userid.
 */
package com.obdevex.kids.network.request;

public class SleepCheckInfoGet {
    private String cmd = "sleepcheckinfoget";
    private String userkey;
    private String terminalid;
    private String date;

    public SleepCheckInfoGet(String userkey, String terminalid, String date) {
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.date = date;
    }

}
