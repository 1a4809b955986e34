/*
 * Defines five int constants numbered 0 through 4; the class holds no logic.
 */
package com.jaltalor.sdk.net.base;

public class ResponseCode {

    public static final int TypeNone = 0;
    public static final int TypeParamException = 1;
    public static final int TypeServerError = 2;
    public static final int TypeNetWorkException = 3;//网络异常
    public static final int TypeServerCheckKeyError = 4; // 校验key不匹配

}
