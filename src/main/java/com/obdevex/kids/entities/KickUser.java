/*
 * Stored notice row for one user and one watch, with an IMEI string, a time kept as text, and an
 * isRead flag that DbManager.queryKickUser sets once the row is returned. Unlike AuthPass and
 * OwnerChange, it has no public date field.
 */
package com.obdevex.kids.entities;

public class KickUser implements ReadState {
    private Long _id;
    private String userid;
    private String terminalid;
    private boolean isRead;
    private String imei;
    private String time;

    /**
     * Sets every stored field; the empty constructor below leaves the strings and _id null and
     * isRead false.
     */
    public KickUser(Long _id, String userid, String terminalid, boolean isRead, String imei, String time) {
        this._id = _id;
        this.userid = userid;
        this.terminalid = terminalid;
        // Unread rows of this kind are not included in DbManager's single-chat unread count.
        this.isRead = isRead;
        this.imei = imei;
        this.time = time;
    }

    public KickUser() {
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
