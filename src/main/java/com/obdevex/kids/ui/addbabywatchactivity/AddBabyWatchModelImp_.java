package com.obdevex.kids.ui.addbabywatchactivity;

import android.content.Context;

public final class AddBabyWatchModelImp_ extends AddBabyWatchModelImp {
  private Context context_;

  private AddBabyWatchModelImp_(Context context) {
    context_ = context;
    init_();
  }

  public static AddBabyWatchModelImp_ getInstance_(Context context) {
    return new AddBabyWatchModelImp_(context);
  }

  private void init_() {
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
