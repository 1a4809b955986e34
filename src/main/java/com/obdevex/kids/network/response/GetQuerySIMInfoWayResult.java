/*
 * Reply with five string fields; in the sample, cxll and numberll include a unit such as 50M, so
 * they are not bare numbers.
 */
package com.obdevex.kids.network.response;

public class GetQuerySIMInfoWayResult extends BasicResult{

    public Result result;

    public static class Result {
        /**
         * number : 发送的内容
         * cxye : 100
         * cxll : 50M
         * numberll : 10M
         */

        public String number;
        public String phone;
        public String cxye;
        public String cxll;
        public String numberll;
    }
}
