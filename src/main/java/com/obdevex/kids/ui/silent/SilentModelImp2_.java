package com.obdevex.kids.ui.silent;

import android.content.Context;

public final class SilentModelImp2_ extends SilentModelImp2 {
    private Context context_;

    private SilentModelImp2_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on each call, so nothing is shared between callers.
     */
    public static SilentModelImp2_ getInstance_(Context context) {
        return new SilentModelImp2_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
