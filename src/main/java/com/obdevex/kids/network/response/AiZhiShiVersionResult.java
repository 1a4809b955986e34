/*
 * Reply whose result holds askversion and three URL strings: zipurl, zipvoiceurl and
 * zippictureurl.
 */
package com.obdevex.kids.network.response;

public class AiZhiShiVersionResult extends BasicResult {

    public Result result;

    public static class Result {
        public String zipurl;
        public String zipvoiceurl;
        public String zippictureurl;
        public String askversion;
    }
}
