/*
 * Holds a user key and terminal id for the querystepcount command.
 */
package com.obdevex.kids.network.request;

public class QueryStepCountParams {

    private String cmd; // querystepcount
    private String userkey;
    private String terminalid;

    public QueryStepCountParams(String userkey, String terminalid) {
        cmd = "querystepcount";
        this.userkey = userkey;
        this.terminalid = terminalid;
    }
}
