/*
 * Reply listing group voice entries for one terminal; each Voice keeps its times as strings, in
 * both a formatted form and a long-value form.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class GetGroupMessageResult extends BasicResult{

    public Data result;

    public static class Data {
        public String terminalid;
        public List<Voice> voiceGroupList;
    }

    public static class Voice {
        public String msgid;
        public String adddatetime;// 添加时间
        /**
         * A long value carried as a String, so callers must parse it before doing arithmetic.
         */
        public String longadddatetime;// 添加时间long值
        public String updaeTime;// 修改时间
        public String longupdaeTime;// 修改时间long值
        public int fileType;// 文件类型
        public int upType;//上传来源  0-2/3G手表  1-爱知识上传
        public String openuserid;
    }
}
