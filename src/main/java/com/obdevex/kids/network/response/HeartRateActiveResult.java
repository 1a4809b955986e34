/*
 * Reply whose content reuses HeartRateQueryResult.Result, with state set to -1 when the reply has
 * none.
 */
package com.obdevex.kids.network.response;

public class HeartRateActiveResult extends BasicResult{

    public Result result;

    public static class Result {
        public HeartRateQueryResult.Result content;
        public int state = -1;
        public boolean isOnLine;//是否可以手动请求
        public boolean isPowerOff;
    }
}
