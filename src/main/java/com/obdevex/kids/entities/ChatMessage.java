package com.obdevex.kids.entities;

import android.net.Uri;

import java.util.Date;

/**
 * One single-chat message. from is the watch's terminalid for messages from the watch and to is
 * the userid; a message sent from here has from = userid and to = terminalid. time is
 * "yyyy-MM-dd HH:mm:ss". type: 0 voice, 1 image, 2 text. status: 0 loading, 1 failed, 2 done.
 */
public class ChatMessage implements ReadState {
    /**
     * Not stored: date caches the parsed time; isLeft, name and icon are set for display.
     */
    public Date date;
    public boolean isLeft;
    public String name;
    public Uri icon;
    /**
     * Not stored: filled by Gson from querychatmsgnew replies and copied into the columns.
     */
    public String datetime;
    public String msgid;
    public int imgType;

    private Long _id;
    private String from;
    private String to;
    private String time;
    private String content;
    private int status;
    private boolean isProcessed;
    private int extraInfo;
    private int type;
    private boolean isRead;

    public ChatMessage(Long _id, String from, String to, String time, String content, int status, boolean isProcessed, int extraInfo, int type, boolean isRead) {
        this._id = _id;
        this.from = from;
        this.to = to;
        this.time = time;
        this.content = content;
        this.status = status;
        this.isProcessed = isProcessed;
        this.extraInfo = extraInfo;
        this.type = type;
        this.isRead = isRead;
    }

    public ChatMessage() {
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getIsProcessed() {
        return isProcessed;
    }

    public void setIsProcessed(boolean isProcessed) {
        this.isProcessed = isProcessed;
    }

    public int getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(int extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
