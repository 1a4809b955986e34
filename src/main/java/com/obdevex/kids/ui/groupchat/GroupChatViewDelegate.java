/*
 * View contract for the group chat screen: it takes message lists and the terminal, emits outgoing
 * messages through onSendMessage, and accepts activity results and message updates and removals.
 */
package com.obdevex.kids.ui.groupchat;

import android.content.Intent;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.Terminal;

import io.reactivex.Observable;

import java.util.List;

public interface GroupChatViewDelegate extends ViewDelegate {
    void setData(List list);

    int clear();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setTerminal(Terminal terminal);

    Observable<GroupChatMessage> onSendMessage();

    void onMessageUpdated(Object target);

    void onMessageRemoved(Object target);
}
