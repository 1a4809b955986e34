/*
 * Reply whose result holds two image URL strings: imageurl and narrowimageurl.
 */
package com.obdevex.kids.network.response;

public class QueryUserImageResult extends BasicResult{

    public Result result;

    public static class Result {
        public String imageurl;
        public String narrowimageurl;
    }
}
