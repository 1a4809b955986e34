/*
 * Request body holding only the fixed command name and no user identifiers.
 */
package com.obdevex.kids.network.request;

public class WelfareHandlerParams {
    //接口名字，必须有
    private String cmd = "querywelfaretchandler";
}
