/*
 * Takes no arguments: the constructor fixes the command, system type 1, client version and
 * channel.
 */
package com.obdevex.kids.network.request;

public class GetNewAppParams {
  private String cmd;           // getnewapp
  private int system;           // 系统类型：1-代表安卓
  private String ver;           // 客户端版本号
  private String channel;       // 渠道号

  public GetNewAppParams() {
    cmd = "getnewapp";
    system = 1;
    // The version number is kept as its decimal string rather than as an int.
    ver = String.valueOf(40107);
    channel = "博信股份-小淘儿童手表";
  }
}
