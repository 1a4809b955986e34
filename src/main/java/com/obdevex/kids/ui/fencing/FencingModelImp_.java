package com.obdevex.kids.ui.fencing;

import android.content.Context;

/**
 * getInstance_ builds a new instance on every call. rebind swaps the context and reruns the empty
 * init_.
 */
public final class FencingModelImp_ extends FencingModelImp {
  private Context context_;

  private FencingModelImp_(Context context) {
    context_ = context;
    init_();
  }

  public static FencingModelImp_ getInstance_(Context context) {
    return new FencingModelImp_(context);
  }

  private void init_() {
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
