/*
 * Reply holding unread counts: result has totalcount and one MessageCount per terminal.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class GetPushNotificationResult extends BasicResult {

    public Result result;

    /**
     * In the sample reply, totalcount 47 equals 15 + 31 + 0 + 1, the four counts of its only
     * terminal.
     */
    public static class Result {
//{"result":{"terminallist":[{"chatcount":15,"imgcount":31,"terminalcount":1,"terminalid":"d25d3c7602caac5faf50fe529e7c04f5","usercount":0}],
// "totalcount":47}}

        public int totalcount;
        public List<MessageCount> terminallist;

    }

    public static class MessageCount {

        public String terminalid;
        public int chatcount;
        public int imgcount;
        public int usercount;
        public int terminalcount;
//terminallist列表-上报聊天语音消息的终端
//terminalid 终端id
//chatcount -聊天语音消息数量
//imgcount -聊天图片数量
//usercount - 用户变化提醒数量
//terminalcount -终端变化提醒数量（组群信息变化）
    }
}
