/*
 * Plain data holder for one contact entry, with public fields and a category code.
 */
package com.obdevex.kids.entities;

import android.net.Uri;

public class Contact {
    public String displayName;
    public Uri icon;
    public String phonenumber;
    public String relation;
    public String careuserid;
    public String careuserkey;
    public String phoneid;
    public String username;
    public boolean isSelf;


    /**
     * Values 1 to 4 for the category field; a new Contact starts with category 0, which matches
     * none of them.
     */
    public static final int CATEGORY_ADMIN = 0x1;
    public static final int CATEGORY_BACKUP_ADMIN = 0x2;
    public static final int CATEGORY_OTHERS = 0x3;
    public static final int CATEGORY_FRIEND = 0x4;
    public int category;
}
