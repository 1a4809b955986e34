/*
 * Loads a terminal's group chat messages from the local database on demand and prepares them for
 * display. Each onNewMessage call pushes a signal into subject, and getData turns every signal
 * into a fresh query, so a subscriber receives one new list per signal. A query gives each message
 * a name, an icon and a left or right side, taken from the terminal and its group members, and
 * starts resource loading for messages with status 0. The remaining methods act directly through
 * the group chat DAO or the send helper.
 */
package com.obdevex.kids.ui.groupchat;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.GroupChatMessageDao;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.Controller;
import com.obdevex.kids.logic.DbManager;
import com.obdevex.kids.logic.LoadChatResource;
import com.obdevex.kids.logic.SendChatResource;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.utils.AppDefault;
import com.jakewharton.rxbinding2.internal.Notification;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class GroupChatModelImp extends SimpleModel implements GroupChatModel {
    /**
     * A PublishSubject reaches only current subscribers, so onNewMessage calls made before the
     * getData observable is subscribed start no query.
     */
    PublishSubject<Object> subject = PublishSubject.create();
    private final String userid;
    private final String userkey;

    /**
     * User id and key are read once here and stay fixed for the life of this instance.
     */
    public GroupChatModelImp() {
        AppDefault defaultSharedPreferences = new AppDefault();
        userid = defaultSharedPreferences.getUserid();
        userkey = defaultSharedPreferences.getUserkey();
    }

    @Override
    public void onNewMessage() {
        subject.onNext(Notification.INSTANCE);
    }

    @Override
    public Observable<List<? extends Object>> getData(final Terminal terminal) {
        // flatMap keeps every inner query, so two quick signals produce two lists and both are
        // delivered.
        return subject.flatMap(new Function<Object, ObservableSource<List<? extends Object>>>() {
            @Override
            public ObservableSource<List<? extends Object>> apply(@NonNull Object object) throws Exception {
                return query(terminal);
            }
        });
    }

    /**
     * True until a query result is first delivered; after that every query passes false to the
     * database call.
     */
    boolean queryAll = true;

    /**
     * No subscribeOn is set, so the database read runs on the subscribing thread, which inside
     * flatMap is the thread that called onNewMessage; the list is then delivered on the Android
     * main thread.
     */
    private ObservableSource<List<? extends Object>> query(final Terminal terminal) {
        return Observable.create(new ObservableOnSubscribe<List<? extends Object>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<? extends Object>> e) throws Exception {
                List<GroupChatMessage> chatMessages = DbManager.queryGroupMessage(userid, terminal.terminalid, queryAll);
                process(terminal, chatMessages);

                // A disposed subscriber gets nothing and queryAll is left unchanged, so the next
                // query passes true again.
                if (!e.isDisposed()) {
                    queryAll = false;
                    e.onNext(chatMessages);
                    e.onComplete();
                }
            }
        }).observeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    private void process(Terminal terminal, List<GroupChatMessage> chatMessages) {
        for (GroupChatMessage chatMessage : chatMessages) {
            // A message with no sender is shown on the left, under the terminal's own name and
            // icon.
            if (chatMessage.getSender() == null) {
                chatMessage.isLeft = true;
                chatMessage.name = terminal.name;
                chatMessage.icon = terminal.icon;
            } else {
                QueryGroupInfoResult.Data info = Controller.findByOpenId(terminal.groupInfos, chatMessage.getSender());
                // A message whose sender maps to the current user goes on the right; every other
                // member's goes on the left, labelled with their relation.
                if (info.openuserid.equals(userid)) {
                    chatMessage.isLeft = false;
                } else {
                    chatMessage.isLeft = true;
                }
                chatMessage.name = info.relation;
                chatMessage.icon = Controller.getUserIcon(info);
            }

            if (chatMessage.getStatus() == 0) {
                LoadChatResource.loadGroupResource(chatMessage, userkey, userid);
            }
        }
    }

    @Override
    public void send(GroupChatMessage groupChatMessage) {
        SendChatResource.sendMessage(groupChatMessage, userkey, userid);
    }

    @Override
    public void clear(String terminalid) {
        // Passing true reads every message of the terminal; the method returns at once when there
        // are none.
        List<GroupChatMessage> list = DbManager.queryGroupMessage(userid, terminalid, true);
        if (list.size() == 0)
            return;

        for (GroupChatMessage message : list) {
            // The delegate uses type 2 for text and emoji, so only the other types with status 2
            // have a file path in content to remove before the rows are deleted.
            if (message.getStatus() == 2 && message.getType() != 2) {
                File file = new File(message.getContent());
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        GroupChatMessageDao dao = MyApplication.getInstance().getDefaultSession().getGroupChatMessageDao();
        dao.deleteInTx(list);
    }


    @Override
    public void delete(Object message) {
        // Anything other than a GroupChatMessage is ignored.
        if (message instanceof GroupChatMessage) {
            GroupChatMessageDao chatMessageDao = MyApplication.getInstance().getDefaultSession()
                    .getGroupChatMessageDao();
            chatMessageDao.delete((GroupChatMessage) message);
        }
    }
}
