/*
 * Takes no arguments and holds only the querychannelconfig command and the fixed channel.
 */
package com.obdevex.kids.network.request;

public class QueryChannelConfigParams {
  private String cmd;             //querychannelconfig
  private String channel;

  public QueryChannelConfigParams() {
    cmd = "querychannelconfig";
    channel = "博信股份";
  }

}
