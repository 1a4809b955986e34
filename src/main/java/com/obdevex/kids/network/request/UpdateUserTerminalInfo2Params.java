/*
 * Request body with cmd "updateuserterminalinfo2" and a fixed channel, keyed by userkey and
 * terminalid. It also carries username, relation and phone, plus a separate careuserid and
 * careuserkey pair, all copied unchanged from the constructor arguments in that order.
 */
package com.obdevex.kids.network.request;

public class UpdateUserTerminalInfo2Params {


    private String cmd = "updateuserterminalinfo2";
    private String channel = "博信股份";
    private String userkey;
    private String terminalid;

    public String username;
    public String relation;
    private String phone;
    public String careuserid;
    public String careuserkey;

    public UpdateUserTerminalInfo2Params(String userkey, String terminalid, String username,
                                         String relation, String phone, String careuserid, String careuserkey) {
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.username = username;
        this.relation = relation;
        this.phone = phone;
        this.careuserid = careuserid;
        this.careuserkey = careuserkey;

    }
}
