/*
 * Reply whose state defaults to -1, so a missing state can be told apart from 0.
 */
package com.obdevex.kids.network.response;

public class CallUpResult extends BasicResult {

    public Result result;

    public static class Result {
        public int state = -1;
        public boolean isPowerOff;
        public int iflogin;
    }
}
