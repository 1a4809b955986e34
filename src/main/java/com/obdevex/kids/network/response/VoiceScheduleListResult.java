/*
 * Reply listing scheduled voice entries, one Data per entry, paired with the queryWarnInfoList
 * command of VoiceScheduleListParams.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class VoiceScheduleListResult extends BasicResult{

    /**
     * result : [{"fileUrl":"/action/2487ffb5-ccf1-4c83-bee8-e7c37c76ae0f.amr","isDown":0,"id":"576e71a2-0460-49b1-9bda-d53ae9a766d6","warnTime":"17:00","warnContent":"吃饭"},{"fileUrl":"/action/0c1a741d-c007-4c14-8b2d-04c4515f5b62.amr","isDown":0,"id":"b312640a-3966-4a36-8f4a-6608d4c425f6","warnTime":"19:20","warnContent":"吃了"}]
     */

    public List<Data> result;

    /**
     * warnTime is a string such as "17:00" and id is also a string, so any sorting or scheduling
     * must parse them first.
     */
    public static class Data {
        //fileUrl：播放的声音地址
        //isDown：是否下载过，0：没下载过，1：下载过
        //id：声音id
        //warnTime：时间
        //warnContent：提示内容
        /**
         * fileUrl : /action/2487ffb5-ccf1-4c83-bee8-e7c37c76ae0f.amr
         * isDown : 0
         * id : 576e71a2-0460-49b1-9bda-d53ae9a766d6
         * warnTime : 17:00
         * warnContent : 吃饭
         */

        public int isDown;
        public String id;
        public String warnTime;
        public String warnContent;
    }
}
