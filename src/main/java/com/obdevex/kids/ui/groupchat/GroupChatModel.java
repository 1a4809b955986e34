/*
 * Group chat data operations: send a message, stream a terminal's message list, react to new
 * messages, delete one item, clear a terminal's log.
 */
package com.obdevex.kids.ui.groupchat;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.Terminal;

import io.reactivex.Observable;

import java.util.List;

public interface GroupChatModel extends Model {

	void send(GroupChatMessage chatMessage);

	Observable<List<? extends Object>> getData(Terminal terminal);

	void onNewMessage();

	void delete(Object item);

	void clear(String terminalid);

}
