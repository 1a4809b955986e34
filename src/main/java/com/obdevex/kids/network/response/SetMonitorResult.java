/*
 * Unlike CallUpResult, state here has no -1 default, so a missing state reads as 0.
 */
package com.obdevex.kids.network.response;

public class SetMonitorResult extends BasicResult {
    public Result result;

    public static class Result {
        //0异常待联系。1已在线。2未在线。3终端未开机。4已占线，稍后再试。
        public int state;
        public boolean isPowerOff;
    }
}
