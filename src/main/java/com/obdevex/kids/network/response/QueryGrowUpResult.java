package com.obdevex.kids.network.response;

import java.util.List;

public class QueryGrowUpResult extends BasicResult {

    public List<Data> result;

    /**
     * One record as SaveGrowUpParams saved it; filelist is the uploaded file's URL.
     */
    public static class Data {
        public String content;
        public String filelist;
        public String time;
        /**
         * Not sent: a voice's length, measured from its file by GrowUpActivity.
         */
        public int seconds;
    }
}
