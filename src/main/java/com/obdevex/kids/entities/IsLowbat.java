/*
 * Mutable record of a per-terminal notification carrying the islowbat flag, a time, a terminal
 * name and a read flag, with bean-style accessors. The full constructor sets every private field,
 * and the public date field is left for direct assignment.
 */
package com.obdevex.kids.entities;

import java.util.Date;

public class IsLowbat implements ReadState {
    /**
     * Not set by either constructor and has no accessors; it stays null until assigned.
     */
    public Date date;
    private Long _id;
    private String userid;
    private String terminalid;
    private boolean isRead;
    private boolean islowbat;
    private String time;
    private String userterminalname;


    /**
     * Arguments follow the field declaration order, with the islowbat flag fifth.
     */
    public IsLowbat(Long _id, String userid, String terminalid, boolean isRead, boolean islowbat, String time, String userterminalname) {
        this._id = _id;
        this.userid = userid;
        this.terminalid = terminalid;
        this.isRead = isRead;
        this.islowbat = islowbat;
        this.time = time;
        this.userterminalname = userterminalname;
    }

    /**
     * Leaves all fields at Java defaults: null objects and false flags.
     */
    public IsLowbat() {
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

    public boolean getIslowbat() {
        return islowbat;
    }

    public void setIslowbat(boolean islowbat) {
        this.islowbat = islowbat;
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
}
