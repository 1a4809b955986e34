/*
 * Reply with totalnum and currentnum counts, a reward string and an int type.
 */
package com.obdevex.kids.network.response;

public class TerminalAskDataResult extends BasicResult {

    public Result result;

    public static class Result {
        public int totalnum;
        public int currentnum;
        public String reward;
        public int type;
    }
}
