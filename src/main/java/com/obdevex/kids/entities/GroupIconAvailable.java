/*
 * Pair of a user terminal id and an icon path, both public and set by the constructor.
 */
package com.obdevex.kids.entities;

public class GroupIconAvailable {
    public String iconPath;
    public String userterminalid;

    public GroupIconAvailable(String userterminalid, String iconPath) {
        this.userterminalid = userterminalid;
        this.iconPath = iconPath;
    }
}
