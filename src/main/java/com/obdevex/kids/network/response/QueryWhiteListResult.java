/*
 * Reply listing entries that pair a Phone object from the request package with its phoneid string.
 */
package com.obdevex.kids.network.response;

import com.obdevex.kids.network.request.Phone;

import java.util.List;

public class QueryWhiteListResult extends BasicResult{

    public List<Data> result;

    public static class Data {
        public Phone phone;
        public String phoneid;
    }
}
