/*
 * Holds one fence push record: user and terminal ids, a read flag, time text, a terminal name, two
 * int coordinates, the fence id and name, a notice code and a description. The twelve-argument
 * constructor sets every private field in that order, while the empty one leaves them at Java
 * defaults (null, false, 0) to be filled through the setters. The public date field is set by
 * neither constructor nor any accessor, so it stays null until a caller assigns it.
 */
package com.obdevex.kids.entities;

import java.util.Date;

public class PushFencing implements ReadState {

    /**
     * Boxed Long, so it can be null before a record has an id.
     */
    private Long _id;
    private String userid;
    private String terminalid;
    private boolean isRead;
    private String time;
    private String userterminalname;
    /**
     * Coordinates are ints, not floating point; the accessors pass them through with no scaling.
     */
    private int gaodelat;
    private int gaodelng;
    private String fencingid;
    private String fencingname;
    /**
     * The setter accepts any int, so values other than 1 and 2 are stored unchanged.
     */
    private int notice; //１进入,２离开
    private String pushdesc;

    public Date date;

    public PushFencing(Long _id, String userid, String terminalid,
            boolean isRead, String time, String userterminalname, int gaodelat,
            int gaodelng, String fencingid, String fencingname, int notice,
            String pushdesc) {
        this._id = _id;
        this.userid = userid;
        this.terminalid = terminalid;
        this.isRead = isRead;
        this.time = time;
        this.userterminalname = userterminalname;
        this.gaodelat = gaodelat;
        this.gaodelng = gaodelng;
        this.fencingid = fencingid;
        this.fencingname = fencingname;
        this.notice = notice;
        this.pushdesc = pushdesc;
    }

    public PushFencing() {
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTerminalid() {
        return this.terminalid;
    }

    public void setTerminalid(String terminalid) {
        this.terminalid = terminalid;
    }

    /**
     * Named getIsRead rather than isRead to match the field name.
     */
    public boolean getIsRead() {
        return this.isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserterminalname() {
        return this.userterminalname;
    }

    public void setUserterminalname(String userterminalname) {
        this.userterminalname = userterminalname;
    }

    public int getGaodelat() {
        return this.gaodelat;
    }

    public void setGaodelat(int gaodelat) {
        this.gaodelat = gaodelat;
    }

    public int getGaodelng() {
        return this.gaodelng;
    }

    public void setGaodelng(int gaodelng) {
        this.gaodelng = gaodelng;
    }

    public String getFencingid() {
        return this.fencingid;
    }

    public void setFencingid(String fencingid) {
        this.fencingid = fencingid;
    }

    public String getFencingname() {
        return this.fencingname;
    }

    public void setFencingname(String fencingname) {
        this.fencingname = fencingname;
    }

    public int getNotice() {
        return this.notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public String getPushdesc() {
        return this.pushdesc;
    }

    public void setPushdesc(String pushdesc) {
        this.pushdesc = pushdesc;
    }
}
