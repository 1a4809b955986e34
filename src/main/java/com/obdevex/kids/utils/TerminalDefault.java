/*
 * Keeps per-terminal settings in a BufferedSharedPreferences store named terminalid + "_t", so
 * each terminal has its own do-not-disturb flag and saved bill-check data.
 */
package com.obdevex.kids.utils;

import com.obdevex.kids.components.MyApplication;

public class TerminalDefault {

    private static final String GROUP_IS_DISTRUB = "30101";

    private static final String CHECK_BILL = "30102";

    private final BufferedSharedPreferences sp;
    private final String terminalid;

    public TerminalDefault(String terminalid){
        this.terminalid=terminalid;
        sp = BufferedSharedPreferences.getInstance(MyApplication.getInstance(), terminalid+"_t");
    }

    public void setGroupIsDistrub(boolean is){
        sp.saveBoolean(GROUP_IS_DISTRUB,is);
    }

    /** 探索界面群提醒免打扰 */
    public boolean getGroupIsDistrub(){
        // Defaults to false when never saved.
        return sp.getBoolean(GROUP_IS_DISTRUB,false);
    }

    public void setCheckBillLog(String data){
        sp.saveString(CHECK_BILL,data);
    }

    /** 查账单用到的返回数据 */
    public String getCheckBillLog(){
        // Defaults to an empty string when never saved.
        return sp.getString(CHECK_BILL,"");
    }

}
