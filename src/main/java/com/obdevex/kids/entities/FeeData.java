/*
 * Serializable record of one fee entry with a type, a date and a content string.
 */
package com.obdevex.kids.entities;

import java.io.Serializable;

public class FeeData implements Serializable {
    public String id;
    public String date;
    public String content;
    public int type;

    /**
     * Leaves id null, so it must be assigned directly.
     */
    public FeeData(int type, String date, String content) {
        this.date = date;
        this.content = content;
        this.type = type;
    }
}
