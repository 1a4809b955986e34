/*
 * Click and long-click callbacks from a chat message view, given the view itself.
 */
package com.obdevex.kids.view.chat;

import android.view.View;

public interface Listener {
    void onClick(View target);

    void onLongClick(View target);
}
