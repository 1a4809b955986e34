/*
 * Request body with cmd "updateuserimagehandler" sending imageurl and narrowimageurl for the user
 * named by userid and userkey, with no terminal field.
 */
package com.obdevex.kids.network.request;

public class UpdateUserImage {
    private String cmd = "updateuserimagehandler";
    private String userid;
    private String userkey;
    private String imageurl;
    private String narrowimageurl;

    public UpdateUserImage(String userid, String userkey, String imageurl, String narrowimageurl) {
        this.userid = userid;
        this.userkey = userkey;
        this.imageurl = imageurl;
        this.narrowimageurl = narrowimageurl;
    }
}
