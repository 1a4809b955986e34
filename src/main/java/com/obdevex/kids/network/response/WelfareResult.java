/*
 * Serializable reply whose nested Result is also Serializable, which Java serialization requires
 * for the result field it holds.
 */
package com.obdevex.kids.network.response;

import java.io.Serializable;

/**
 * BasicResult is not Serializable, so code and desc are not saved; after deserialization its
 * constructor runs again and they come back as -1 and null.
 */
public class WelfareResult extends BasicResult implements Serializable {

    public Result result;

    public static class Result implements Serializable {
        //iftanchu：是否弹出 1-表示弹出，0-表示不弹出
        //tflag：是否领取，1-表示可以领取，0-表示不能领取
        //ttype：运营商；1代表中国电信；2代表中国移动；3代表中国联通
        //version：版本号
        //htmlurl：网页的url
        //tztitle：弹出框提示内容标题
        //url：网页的url
        //title：网页弹出标题
        //descinfo:弹出框提示信息
        //tzdescinfo:弹出框提示信息
        //imgurl：图片的url
        //mediaurl：视频的url
        public String iftanchu;
        public String tflag;
        public String ttype;
        public String version;
        public String htmlurl;
        public String tztitle;
        public String url;
        public String title;
        public String descinfo;
        public String tzdescinfo;
        public String imgurl;
        public String mediaurl;
    }
}
