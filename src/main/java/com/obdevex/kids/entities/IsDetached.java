/*
 * Mutable record of a per-terminal notification holding an int isdetached value, int gaodelat and
 * gaodelng values, a time, a terminal name and a read flag. Every private field has a getter and
 * setter, and the public date field is left for direct assignment.
 */
package com.obdevex.kids.entities;

import java.util.Date;

public class IsDetached implements ReadState {
    public Date date;
    private Long _id;
    private String userid;
    private String terminalid;
    private boolean isRead;
    private String time;
    private String userterminalname;
    /**
     * Stored as an int rather than the boolean used for the flags of the sibling types, so any
     * integer is kept exactly as given.
     */
    private int isdetached;
    /**
     * Both coordinates are ints, stored and returned unchanged with no scaling in this class.
     */
    private int gaodelat;
    private int gaodelng;

    /**
     * Order differs from the fields: gaodelat and gaodelng come before isdetached, which is last.
     * Swapping the three int arguments still compiles, so callers must keep this order.
     */
    public IsDetached(Long _id, String userid, String terminalid, boolean isRead, String time, String userterminalname, int gaodelat, int gaodelng, int isdetached) {
        this._id = _id;
        this.userid = userid;
        this.terminalid = terminalid;
        this.isRead = isRead;
        this.time = time;
        this.userterminalname = userterminalname;
        this.gaodelat = gaodelat;
        this.gaodelng = gaodelng;
        this.isdetached = isdetached;
    }

    /**
     * Leaves all fields at Java defaults: null objects, false flags and zero ints.
     */
    public IsDetached() {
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserterminalname() {
        return userterminalname;
    }

    public void setUserterminalname(String userterminalname) {
        this.userterminalname = userterminalname;
    }

    public int getGaodelat() {
        return gaodelat;
    }

    public void setGaodelat(int gaodelat) {
        this.gaodelat = gaodelat;
    }

    public int getGaodelng() {
        return gaodelng;
    }

    public void setGaodelng(int gaodelng) {
        this.gaodelng = gaodelng;
    }

    public int getIsdetached() {
        return isdetached;
    }

    public void setIsdetached(int isdetached) {
        this.isdetached = isdetached;
    }

}
