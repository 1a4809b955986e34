/*
 * Declares the model behind the single chat screen. Observables report remote camera, praise and
 * phone authorization results as Booleans and deliver chat data as a list. The void methods send,
 * clear and delete messages and pass push flags.
 */
package com.obdevex.kids.ui.singlechat;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.Terminal;

import io.reactivex.Observable;

import java.util.List;

public interface SingleChatModel extends Model {
    Observable<Boolean> remoteCamera(String terminalid);
    Observable<Boolean> addPraise(String terminalid);
    void send(ChatMessage message);
    void onNewMessage(int[] values);
    Observable<List<?>> getData(Terminal terminal);
    void clear(String terminalid);
    void delete(Object object);
    Observable<Boolean> onAuthPhone(AuthPhone authPhone, boolean isPass, Terminal terminal);
}
