/*
 * Runnable that reports how long a video call lasted. When run, it stamps the current local time
 * as the end time and sends it with the terminal id and duration. The request is a blocking socket
 * call on the current thread, and its reply, even a null one, is ignored.
 */
package com.obdevex.kids.logic.call;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.ui.video.VideoStatisticsParams;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 对通话时间做统计
 * <p>
 * 直接调后台接口进行统计，不进行错误回调
 */
public class StatisticsCallingTime implements Runnable {
    private String videoterminalid;
    private int time;


    public StatisticsCallingTime(String videoterminalid, int time) {
        this.videoterminalid = videoterminalid;
        this.time = time;
    }

    @Override
    public void run() {
        String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        networkClient.socketBlockingRequest(BasicResult.class, new VideoStatisticsParams(videoterminalid, time, endTime));
    }
}
