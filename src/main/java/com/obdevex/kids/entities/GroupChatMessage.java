/*
 * Holds one group-chat row together with fields used only for display. DbManager reads these rows
 * per user and watch, ordered by time and then _id, marks the unread ones read, counts unread rows
 * per watch, and uses type, status and sender to choose the text for the newest-message card.
 */
package com.obdevex.kids.entities;

import android.net.Uri;

/**
 * One group-chat message. sender is null for the watch, otherwise the member's openuserid. time is
 * epoch milliseconds. type: 0 voice, 1 image, 2 text. status: 0 loading, 1 failed, 2 done.
 */
public class GroupChatMessage implements ReadState {
    /**
     * Not stored: set for display.
     */
    public boolean isLeft;
    /**
     * Like isLeft, name and icon are not constructor arguments; they stay null until the display
     * code fills them.
     */
    public String name;
    public Uri icon;

    /**
     * Boxed so that it can be null for a row that has no key yet.
     */
    private Long _id;
    private String userid;
    private String terminalid;
    private boolean isRead;
    /**
     * queryLastGroupMessage compares sender with the userid: when they match, the message was sent
     * from here and its content already holds the text, whatever the status.
     */
    private String sender;
    /**
     * Because the time is numeric it sorts in time order; DbManager sorts by it and then by _id,
     * so two messages in the same millisecond still come out in a fixed order.
     */
    private long time;
    private String content;
    private int type;
    private int status;
    /**
     * Not read by DbManager; it only travels with the row through both constructors and the
     * accessors.
     */
    private int extraInfo;
    private boolean isProcessed;

    public GroupChatMessage(Long _id, String userid, String terminalid, boolean isRead, String sender, long time, String content, int type, int status, int extraInfo, boolean isProcessed) {
        this._id = _id;
        this.userid = userid;
        this.terminalid = terminalid;
        this.isRead = isRead;
        this.sender = sender;
        this.time = time;
        this.content = content;
        this.type = type;
        this.status = status;
        this.extraInfo = extraInfo;
        this.isProcessed = isProcessed;
    }

    public GroupChatMessage() {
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

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(int extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean getIsProcessed() {
        return isProcessed;
    }

    public void setIsProcessed(boolean isProcessed) {
        this.isProcessed = isProcessed;
    }
}
