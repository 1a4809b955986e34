/*
 * Lets LongPressPop center itself over a message's drawn area, and registers click callbacks.
 */
package com.obdevex.kids.view.chat;

import android.graphics.Rect;

public interface IMessageView {
    Rect getVisiableRect();

    void setListener(Listener listener);
}
