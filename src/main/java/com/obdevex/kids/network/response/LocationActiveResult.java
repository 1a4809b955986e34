/*
 * Reply whose content reuses LocationResult.Data; state starts at -1 so a missing value differs
 * from 0.
 */
package com.obdevex.kids.network.response;

public class LocationActiveResult extends BasicResult{

    /**
     * result : {"isOnLine":false}
     */

    public Result result;

    public static class Result {
        /**
         * isOnLine : false
         */

        public LocationResult.Data content;
        public int state = -1;
        public boolean isOnLine;//是否可以手动请求
        public boolean isPowerOff;
    }
}
