/*
 * Request body with cmd "updateuserterminalimageurlhandler" pairing a userterminalid, rather than
 * terminalid, with two URL strings, imageurl and narrowimageurl, stored as given.
 */
package com.obdevex.kids.network.request;

public class UpdateTerminalIconUrlParams {
    private String cmd = "updateuserterminalimageurlhandler";
    private String userkey;
    private String userterminalid;
    private String imageurl;
    private String narrowimageurl;

    public UpdateTerminalIconUrlParams(String userkey, String userterminalid, String imageurl, String narrowimageurl) {
        this.userkey = userkey;
        this.userterminalid = userterminalid;
        this.imageurl = imageurl;
        this.narrowimageurl = narrowimageurl;
    }
}
