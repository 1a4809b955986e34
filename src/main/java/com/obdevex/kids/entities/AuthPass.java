/*
 * Stored row about one user and one watch: which userid and terminalid it concerns, whether it
 * passed (ispass), an IMEI string, a time kept as text, and an isRead flag that
 * DbManager.queryAuthPass sets once the row is returned. Unread rows add to the watch's
 * single-chat unread count. The full constructor sets every stored field, and the empty one leaves
 * them at their defaults for the setters to fill.
 */
package com.obdevex.kids.entities;

import java.util.Date;

public class AuthPass implements ReadState {
    /**
     * Neither constructor sets date, so it stays null until a caller assigns it; it has no getter
     * or setter.
     */
    public Date date;
    private Long _id;
    private String userid;
    private String terminalid;
    /**
     * DbManager.markRead turns this to true and writes the row back in one transaction with the
     * others.
     */
    private boolean isRead;
    private boolean ispass;
    private String imei;
    private String time;

    public AuthPass(Long _id, String userid, String terminalid, boolean isRead, boolean ispass, String imei, String time) {
        this._id = _id;
        this.userid = userid;
        this.terminalid = terminalid;
        this.isRead = isRead;
        this.ispass = ispass;
        this.imei = imei;
        this.time = time;
    }

    public AuthPass() {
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

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean getIspass() {
        return ispass;
    }

    public void setIspass(boolean ispass) {
        this.ispass = ispass;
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
}
