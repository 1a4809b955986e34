/*
 * Keeps settings for one user-terminal pair in a preferences file named after its id plus "_ut",
 * using BufferedSharedPreferences. It holds two chat-tip flags that default to true, so a tip
 * shows until it is turned off, plus a group icon path and group icon id that default to null.
 * Each setter writes one fixed key and the matching getter reads the same key back.
 */
package com.obdevex.kids.utils;

import com.obdevex.kids.components.MyApplication;

public class UserTerminalDefault {

    private final BufferedSharedPreferences sp;
    private static final String SHOW_SINGLE_TIP = "40104";
    private static final String SHOW_GROUP_TIP = "40105";
    private static final String ICON = "40101";
    private static final String ICON_GROUP = "40102";
    private static final String ICON_GROUP_ID = "40106";
    private static final String ICON_NEW = "40103";
    private final String userterminalid;

    public UserTerminalDefault(String userterminalid) {
        this.userterminalid = userterminalid;
        // The "_ut" suffix keeps this file apart from the per-user "_u" files made by UserDefault,
        // even when the same id string is used.
        sp = BufferedSharedPreferences.getInstance(MyApplication.getInstance(), userterminalid + "_ut");
    }

    public String getUserterminalid() {
        return userterminalid;
    }

    public boolean isShowSingleChatTip(){
        return sp.getBoolean(SHOW_SINGLE_TIP, true);
    }

    public void setIsShowSingleChatTip(boolean isShow){
        sp.saveBoolean(SHOW_SINGLE_TIP, isShow);
    }


    public boolean isShowGroupChatTip(){
        return sp.getBoolean(SHOW_GROUP_TIP, true);
    }

    public void setIsShowGroupChatTip(boolean isShow){
        sp.saveBoolean(SHOW_GROUP_TIP, isShow);
    }

    public String getGroupIconPath(){
        return sp.getString(ICON_GROUP, null);
    }

    public void setGroupIconPath(String path){
        sp.saveString(ICON_GROUP, path);
    }

    public String getGroupIconId(){
        return sp.getString(ICON_GROUP_ID, null);
    }

    public void setGroupIconId(String id){
        sp.saveString(ICON_GROUP_ID, id);
    }
}
