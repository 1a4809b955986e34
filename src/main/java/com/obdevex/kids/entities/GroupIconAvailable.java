package com.obdevex.kids.entities;

public class GroupIconAvailable {
    public String iconPath;
    public String userterminalid;

    /**
     * The parameter order is userterminalid, then iconPath, the reverse of the field order.
     */
    public GroupIconAvailable(String userterminalid, String iconPath) {
        this.userterminalid = userterminalid;
        this.iconPath = iconPath;
    }
}
