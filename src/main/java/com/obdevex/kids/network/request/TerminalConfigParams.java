/*
 * Request body with cmd "terminalconfig" identifying a terminal by userkey and terminalid alone,
 * without userid.
 */
package com.obdevex.kids.network.request;

public class TerminalConfigParams {
    private String cmd = "terminalconfig";
    private String userkey;
    private String terminalid;

    public TerminalConfigParams(String userkey, String terminalid) {
        this.userkey = userkey;
        this.terminalid = terminalid;

    }
}
