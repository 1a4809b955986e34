/*
 * Wraps one cid for the getallterminalconfig command; field initializers fix the command and
 * channel.
 */
package com.obdevex.kids.network.request;

public class GetAllTerminalConfig {

    private String cmd = "getallterminalconfig";
    private String channel = "博信股份";

    private String cid;

    public GetAllTerminalConfig(String cid) {
        this.cid = cid;
    }
}
