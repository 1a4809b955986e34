/*
 * Request body with cmd "updatequerysiminfoway" carrying four caller-supplied strings, cxll, cxye,
 * number and numberll, for one terminal. All are stored verbatim in constructor order, so swapping
 * two of them goes unnoticed since they share a type.
 */
package com.obdevex.kids.network.request;

public class UpdateQuerySIMInfoWayParams {

    private String cmd = "updatequerysiminfoway";
    private String userkey;
    private String userid;
    private String terminalid;
    private String cxll;
    private String cxye;
    private String number;
    private String numberll;

    public UpdateQuerySIMInfoWayParams(String userkey, String userid, String terminalid, String cxll, String cxye, String number, String numberll) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.cxll = cxll;
        this.cxye = cxye;
        this.number = number;
        this.numberll = numberll;

    }
}
