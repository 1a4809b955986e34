package com.obdevex.kids.ui.silent;

import android.content.Context;

public final class SilentModelImp_ extends SilentModelImp {
    private Context context_;

    private SilentModelImp_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on each call. The stored context is not read by init_.
     */
    public static SilentModelImp_ getInstance_(Context context) {
        return new SilentModelImp_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
