/*
 * Holds the identifiers for the kickterminaluser command: the acting user's name, key and id, the
 * terminal id, and the care user's id and key. The constructor fixes the command and channel.
 */
package com.obdevex.kids.network.request;

public class KickTermimalUserParams {

    private String cmd; // kickterminaluser
    private String channel;
    private String username;
    private String userkey;
    private String userid; // 用户id
    private String terminalid; // 终端用户id

    /**
     * These two fields are public, while the other fields are private.
     */
    public String careuserid;
    public String careuserkey;

    public KickTermimalUserParams(String username, String userkey, String userid, String terminalid, String careuserid, String careuserkey) {
        cmd = "kickterminaluser";
        channel = "博信股份";
        this.username = username;
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.careuserid = careuserid;
        this.careuserkey = careuserkey;
    }

}
