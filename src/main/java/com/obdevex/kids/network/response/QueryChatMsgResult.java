package com.obdevex.kids.network.response;

import com.obdevex.kids.entities.ChatMessage;

import java.util.List;

public class QueryChatMsgResult extends BasicResult{

    /**
     * result : {"voice":[],"img":[],"terminalid":"d25d3c7602caac5faf50fe529e7c04f5"}
     */

    public Result result;

    /**
     * Voice and image messages share the ChatMessage type but arrive in separate lists; either
     * list may be empty, as in the sample.
     */
    public static class Result {
        public String terminalid;
        /**
         * msgEid :
         * updataTime : long值
         * durationTime : 0
         * terminalName : 名称
         * msgId :
         * createTime : long值
         * terminalId :
         * msgContent : 语音消息内容
         * msgType : 消息类型
         */

        public List<ChatMessage> voice;

        /**
         * msgEid :
         * updataTime : long值
         * durationTime : 0
         * terminalName : 名称
         * msgId :
         * createTime : long值
         * terminalId :
         * msgContent : 图片消息内容
         * msgType : 消息类型
         */

        public List<ChatMessage> img;
    }
}
