/*
 * Reply holding five int show flags, the products and twocodepic strings, and spareone.
 */
package com.obdevex.kids.network.response;

public class QueryChannelConfigResult extends BasicResult{

    /**
     * result : {"showfirstads":"1","showfourthads":"1","showsecondads":"1","showthirdads":"1","products":"letwo","showfifthhads":1,"twocodepic":"00"}
     */

    public Result result;

    public static class Result {


        /**
         * showfirstads : 1
         * showfourthads : 1
         * showsecondads : 1
         * showthirdads : 1
         * products : letwo
         * showfifthhads : 1
         * twocodepic : 00
         */

        public int showfirstads;
        public int showfourthads;
        public int showsecondads;
        public int showthirdads;
        public int showfifthhads;
        public String products;
        public String twocodepic;
        /**
         * Starts as "0", so a reply without spareone keeps that value and not null.
         */
        public String spareone = "0";//0.微信功能，1，QQ功能，2.微博功能

    }
}
