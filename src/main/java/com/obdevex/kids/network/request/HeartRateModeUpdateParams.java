/*
 * Carries a terminal's heart rate settings for the heartratemodeupdate command: start time, end
 * time, mode and the heartrateopen value. All four arrive as strings.
 */
package com.obdevex.kids.network.request;

public class HeartRateModeUpdateParams {
    private String cmd;               // heartratemodeupdate
    private String channel;
    private String userkey;
    private String terminalid;        // 终端用户id
    private String btime;       //   开始时间
    private String etime;  //   结束时间
    private String mode;      //  模式
    private String heartrateopen;

    /**
     * Each argument is stored unchanged; nothing here checks the format or range of the times or
     * the mode.
     */
    public HeartRateModeUpdateParams(String userkey, String terminalid,
                                     String btime, String etime,
                                     String mode, String heartrateopen) {
        cmd = "heartratemodeupdate";
        channel = "博信股份";
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.btime = btime;
        this.etime = etime;
        this.mode = mode;
        this.heartrateopen = heartrateopen;
    }

}
