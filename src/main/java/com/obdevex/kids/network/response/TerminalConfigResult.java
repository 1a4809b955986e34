package com.obdevex.kids.network.response;

public class TerminalConfigResult extends BasicResult {

    public Data result;

    /**
     * The annotation silences warnings for fields this class never reads; any omitted flag stays
     * 0.
     */
    @SuppressWarnings("unused")
    public static class Data {
        //根据用户返回对应的变量情况
        public String workmode;//上课模式
        public int silent;//静音模式
        public int alarm;//闹钟模式
        public int pedometer;//计步
        public int heart_rate;//心跳
        public int make_call;//允许呼出
        public int voice_notice;//语音提示
        public int volume;//音量
        public int call_vol;//通话音量
        public int whitenum;//白名单数量
        /**
         * gps is an int code here, not a boolean.
         */
        public int gps;//定位方式
        public int q_a;//问答摄像头
        public int monitor;//监听
        public int relatives;//亲情帐号
        public int confirmstate;//确认状态
        public int shake;//震动模式
        public int antioff;//防拆提示
        public int reboot;//关机
        public int url_download;//下载
        public int time_set;//远程校时
        public int schpower;//定时关机
        public String camera;//可远程摄像头类型
        public int video_jf;//视频电话
        public int ring_vol;//铃声音量
        public int wechat;//配置微信通道
        public int check_bill;//话费查询
        public int search_terminal;//查看终端
        public String imei;
        public int behavior_mode;//行为模式
    }
}
