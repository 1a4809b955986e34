/*
 * Request body for handing a watch to another parent, with two constructors that differ only in
 * whether the carer's id and key are supplied.
 */
package com.obdevex.kids.network.request;

/**
 * 更换手表家长<br>
 */
public class ChangeTerminalOwnerParams {

    /**
     * 命令字
     */
    private String cmd = "changeterminalowner";

    /**
     * 渠道号
     */
    private String channel = "博信股份";

    /**
     * 用户身份签名
     */
    private String userkey;

    /**
     * 用户身份唯一标识
     */
    private String userid;

    /**
     * 关联终端id
     */
    private String terminalid;

    /**
     * 待绑定的手表IMEI
     */
    private String imei;

    /**
     * 原有亲属手机号码
     */
    private String username;


    /**
     * 看护方用户ID
     */
    public String careuserid;

    /**
     * 看护方用户签名
     */
    public String careuserkey;

    /**
     * Leaves careuserid and careuserkey null; both are public, so a caller can still assign them
     * afterwards.
     */
    public ChangeTerminalOwnerParams(String userkey, String userid, String terminalid, String imei, String username) {
        super();
        this.imei = imei;
        this.username = username;
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

    /**
     * Sets everything the five-argument form does, plus the carer's user id and key.
     */
    public ChangeTerminalOwnerParams(String userkey, String userid, String terminalid, String imei, String username, String careuserid, String careuserkey) {
        super();
        this.imei = imei;
        this.username = username;
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.careuserid = careuserid;
        this.careuserkey = careuserkey;
    }
}
