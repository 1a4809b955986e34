/*
 * Defines the single-chat view: user actions such as sending, remote camera and praise arrive as
 * Observables, and the view receives the terminal, the record list, and notices of removed or
 * updated items.
 */
package com.obdevex.kids.ui.singlechat;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.Terminal;

import io.reactivex.Observable;

import java.util.List;

public interface SingleChatViewDelegate extends ViewDelegate {

    Observable<ChatMessage> onSendMessage();

    Observable<Object> onClickRemoteCamera();

    Observable<Object> onClickPraise();

    void setTerminal(Terminal terminal);

    int clear();

    void onMessageRemoved(Object target);

    void onMessageUpdated(Object target);

    void setData(List objects);
}
