/*
 * Reply listing entries that each have a disturbId, an isOpen int, a week int, and begin and end
 * times kept as strings.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class QueryDistrubResult extends BasicResult{

    /**
     * result : [{"disturbId":"","isOpen":0,"endTime":"","week":1,"beginTime":""}]
     */

    public List<Data> result;

    public static class Data {
        /**
         * disturbId :
         * isOpen : 0
         * endTime :
         * week : 1
         * beginTime :
         */

        public String disturbId;
        public int isOpen;
        public String endTime;
        public int week;
        public String beginTime;
    }
}
