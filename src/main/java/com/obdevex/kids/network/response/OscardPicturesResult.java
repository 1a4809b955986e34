/*
 * Reply listing pictures, each with a name, a URL and a productpicpayid string.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class OscardPicturesResult extends BasicResult {
    public List<Pic> result;

    public static class Pic {
        public String picname;
        public String picurl;
        public String productpicpayid;
    }
}
