/*
 * Reply whose result wraps a list of Friend entries, each with phonenumber, relation and friendid
 * strings.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class QueryFriendResult extends BasicResult{

    public Result result;

    public static class Result {
        public List<Friend> friends;
    }

    public static class Friend {
        public String phonenumber;
        public String relation;
        public String friendid;
    }
}
