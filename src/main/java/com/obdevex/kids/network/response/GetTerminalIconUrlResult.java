/*
 * Reply whose result holds two image URL strings: imageurl and narrowimageurl.
 */
package com.obdevex.kids.network.response;

public class GetTerminalIconUrlResult extends BasicResult{

    public Data result;

    public static class Data {
        public String imageurl;
        public String narrowimageurl;
    }

}
