/*
 * Reply listing heart-rate readings; every field of each Result is a String, even numeric ones
 * such as heartrate 89 or datetime, so callers must parse them.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class HeartRateQueryResult extends BasicResult{

    /**
     * result : [{"heartrate":"89","time":"6","datetime":"1461895204","type":"1"}]
     */

    public List<Result> result;

    public static class Result {
        /**
         * heartrate : 89
         * time : 6
         * datetime : 1461895204
         * type : 1
         */

        public String heartrate;
        public String time;
        public String datetime;
        public String type;
    }
}
