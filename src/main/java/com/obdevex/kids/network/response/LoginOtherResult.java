/*
 * Reply whose result holds account strings, among them userid and userkey, which the request
 * classes take as required fields.
 */
package com.obdevex.kids.network.response;

public class LoginOtherResult extends BasicResult{

    public Result result;

    public static class Result {
        public String username;
        public String nickname;
        public String phone;
        public String channel;
        public String products;
        public String areacode;
        public String type;
        public String userid;

        public String userkey;
        public String phonea;
        public String registtype;
        public String videouserid;
    }
}
