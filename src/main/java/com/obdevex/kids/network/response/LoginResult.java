/*
 * Reply whose result holds seven account strings, including userkey and userid, which the request
 * classes mark as required.
 */
package com.obdevex.kids.network.response;

public class LoginResult extends BasicResult{

    public Data result;

    public static class Data {
        public String userkey;
        public String phone;
        public String nickname;
        public String products;
        public String userid;
        public String username;
        public String videouserid;
    }
}
