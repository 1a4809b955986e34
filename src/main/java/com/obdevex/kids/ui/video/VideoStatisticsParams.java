package com.obdevex.kids.ui.video;

public class VideoStatisticsParams {
    private String cmd = "videostatistics";
    private String videoterminalid;
    private int time;
    private String endtime;

    /**
     * The length of one finished video call: time in seconds, endTime "yyyy-MM-dd HH:mm:ss".
     */
    public VideoStatisticsParams(String videoterminalid, int time, String endTime) {
        this.videoterminalid = videoterminalid;
        this.time = time;
        this.endtime = endTime;
    }
}
