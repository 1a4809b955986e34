/*
 * Status base for replies: code starts at -1, so a reply without a code never equals CODE_OK.
 */
package com.obdevex.kids.network.response;

public class BasicResult {
    public static final int CODE_OK = 0;
    public int code = -1;
    public String desc;
}
