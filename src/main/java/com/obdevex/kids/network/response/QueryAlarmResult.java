/*
 * Holds a watch's alarm list; Data is Serializable so a single alarm can travel in an Intent extra
 * or Bundle.
 */
package com.obdevex.kids.network.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of queryalarm: the alarms of a watch.
 */
public class QueryAlarmResult extends BasicResult {
    public List<Data> result;

    public static class Data implements Serializable {
        public String alarmid;
        public String time;
        public int isopen;
        public int ringid;
        public int week;
        public String name;
    }
}
