/*
 * Reply with the same keys as QueryChannelConfigResult except spareone; the show flags are ints,
 * while twocodepic and products are strings.
 */
package com.obdevex.kids.network.response;

public class QRcodeResult extends BasicResult{
    /**
     * result : {"showfirstads":"1","showfourthads":"1","showsecondads":"1",
     * "showthirdads":"1","twocodepic":"00","products":"chamorycall","showfifthhads":1}
     */

    public QResult result;

    public static class QResult {
        public int showfirstads;
        public int showfourthads;
        public int showsecondads;
        public int showthirdads;
        public String twocodepic;
        public String products;
        public int showfifthhads;
    }
}
