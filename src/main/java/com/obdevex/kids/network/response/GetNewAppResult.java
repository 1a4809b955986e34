/*
 * Reply whose result describes one release with six strings: ver, url, time, size, content and
 * primary.
 */
package com.obdevex.kids.network.response;

public class GetNewAppResult extends BasicResult{

    public Data result;

    public static class Data {
        public String ver;
        public String url;
        public String time;
        public String size;
        public String content;
        public String primary;
    }
}
