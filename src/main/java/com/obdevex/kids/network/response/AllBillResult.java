/*
 * Reply whose result wraps a list of Sms entries, each holding one smsbody string.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class AllBillResult extends BasicResult{

    public BillResult result;

    public static class Sms {
        public String smsbody;
    }

    public static class BillResult {
        public List<Sms> sms;
    }
}
