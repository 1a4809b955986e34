/*
 * Mutable record with getters and setters for an authorization entry tied to a user, a terminal,
 * an IMEI and a phone number, plus read, authorized and processed flags. The full constructor
 * fills every private field, while the public date and version fields are set only by direct
 * assignment.
 */
package com.obdevex.kids.entities;

import java.util.Date;

public class AuthPhone implements ReadState {

    private Long _id;
    private String userid;
    private String terminalid;
    private boolean isRead;
    private boolean isauth;
    private String imei;
    private String time;
    private String logid;
    /**
     * Not set by either constructor and has no accessors; it stays null until assigned directly.
     */
    public Date date;
    /**
     * Defaults to false; no constructor or method in this class sets it.
     */
    public boolean version;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private String phone;
    private boolean isProcessed;

    /**
     * Argument order differs from declaration order: phone comes after logid here, and isProcessed
     * is last.
     */
    public AuthPhone(Long _id, String userid, String terminalid, boolean isRead, boolean isauth, String imei, String time, String logid, String phone, boolean isProcessed) {
        this._id = _id;
        this.userid = userid;
        this.terminalid = terminalid;
        this.isRead = isRead;
        this.isauth = isauth;
        this.imei = imei;
        this.time = time;
        this.logid = logid;
        this.phone = phone;
        this.isProcessed = isProcessed;
    }

    /**
     * Leaves every field at its Java default: null for objects and false for flags.
     */
    public AuthPhone() {
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTerminalid() {
        return terminalid;
    }

    public void setTerminalid(String terminalid) {
        this.terminalid = terminalid;
    }

    /**
     * Boolean fields use bean-style getIs/setIs names, as do the read flags of IsChager,
     * IsDetached and IsLowbat.
     */
    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean getIsauth() {
        return isauth;
    }

    public void setIsauth(boolean isauth) {
        this.isauth = isauth;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }


    public boolean getIsProcessed() {
        return isProcessed;
    }

    public void setIsProcessed(boolean isProcessed) {
        this.isProcessed = isProcessed;
    }
}
