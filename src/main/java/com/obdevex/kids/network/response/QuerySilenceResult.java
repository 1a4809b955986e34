package com.obdevex.kids.network.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of querysilence (and of the do-not-disturb query): the silent periods of a watch.
 */
public class QuerySilenceResult extends BasicResult {
    public List<Data> result;

    public static class Data implements Serializable {
        public String silenceid;
        public String begintime;
        public String endtime;
        public int isopen;
        public int week;
    }
}
