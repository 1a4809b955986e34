/*
 * Reply whose result holds two URL strings: syspathurl and narrowpathurl.
 */
package com.obdevex.kids.network.response;

public class FileUploadResult extends BasicResult{

    public Result result;

    public static class Result {
        public String syspathurl;
        public String narrowpathurl;
    }
}
