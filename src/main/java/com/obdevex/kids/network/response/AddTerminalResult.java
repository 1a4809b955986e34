/*
 * Reply for one terminal: code and desc come from BasicResult, and result holds the terminal id
 * plus the caller's owner, GPS and confirmation flags.
 */
package com.obdevex.kids.network.response;

public class AddTerminalResult extends BasicResult {

    public Result result;

    public static class Result {
        public String terminalid;
        //终端绑定用户的数量（只有终端管理员才显示）
        public int relatives;
        //gps，1-用户可以开启GPS开关，0-不能开启GPS开关
        public int gps;
        //确认状态，0-未确认，1-已确认
        public int confirmstate;
        //终端管理员手机号码（非终端管理员时才显示）
        public String ownerphone;
        //是否为终端管理员（1-是，0-不是）
        public int isOwner;
        //这个终端的标记，只有标记了才能解绑,如果没标记的话不能解绑
        public String userterminalid;
    }
}
