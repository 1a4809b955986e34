package com.obdevex.kids.ui.groupchat;

import android.content.Context;

public final class GroupChatModelImp_ extends GroupChatModelImp {
  private Context context_;

  private GroupChatModelImp_(Context context) {
    context_ = context;
    init_();
  }

  /**
   * Every call builds a new instance, and nothing is cached here.
   */
  public static GroupChatModelImp_ getInstance_(Context context) {
    return new GroupChatModelImp_(context);
  }

  private void init_() {
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
