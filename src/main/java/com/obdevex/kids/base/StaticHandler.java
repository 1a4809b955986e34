package com.obdevex.kids.base;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its receiver weakly, so a posted message does not keep a screen alive.
 */
public class StaticHandler extends Handler {
    private final WeakReference<IHandler> target;

    public StaticHandler(IHandler target) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = target.get();
        if (handler != null) {
            handler.handleMessage(msg);
        }
    }
}
