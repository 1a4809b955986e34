/*
 * Reply whose result carries a single int, isdisturb, which is 0 by default.
 */
package com.obdevex.kids.network.response;

public class QueryUserDistrubResult extends BasicResult{

    /**
     * result : {"isdisturb":0}
     */

    public Result result;

    public static class Result {
        /**
         * isdisturb : 0
         */

        public int isdisturb;
    }
}
