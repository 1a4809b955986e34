/*
 * Reply whose result holds a single int count, groupchatcount, which is 0 by default.
 */
package com.obdevex.kids.network.response;

public class GetGroupMessageCountResult extends BasicResult{

    /**
     * result : {"groupchatcount":0}
     */

    public Data result;

    public static class Data {
        /**
         * groupchatcount : 0
         */

        public int groupchatcount;
    }
}
