package com.obdevex.kids.ui.singlechat;

import android.content.Context;

/**
 * Builds SingleChatModelImp instances bound to an Android Context.
 */
public final class SingleChatModelImp_
        extends SingleChatModelImp {
    private Context context_;

    private SingleChatModelImp_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Creates a new instance on every call, with no sharing between callers.
     */
    public static SingleChatModelImp_ getInstance_(Context context) {
        return new SingleChatModelImp_(context);
    }

    private void init_() {
    }

    /**
     * Replaces the held context and reruns init_.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
