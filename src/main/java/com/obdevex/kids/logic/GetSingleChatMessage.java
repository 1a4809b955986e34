/*
 * Runs three blocking socket requests in a fixed order (user notices, terminal notices, then
 * single-chat messages) and passes each reply to an overloaded saveToDB. Each overload stamps the
 * records with the requesting user and the terminal named in the reply, then writes them through
 * the application's default DAO session. The overloads share only the counts array, and each
 * writes its own slots, so a caller should read counts after run returns to learn how many items
 * arrived per category. Authorization phones differ from the rest: they are merged with stored
 * unprocessed rows instead of being inserted as received.
 */
package com.obdevex.kids.logic;

import android.support.v4.util.SimpleArrayMap;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.AuthPassDao;
import com.obdevex.kids.dao.AuthPhoneDao;
import com.obdevex.kids.dao.ChatMessageDao;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.dao.IsChagerDao;
import com.obdevex.kids.dao.IsDetachedDao;
import com.obdevex.kids.dao.IsLowbatDao;
import com.obdevex.kids.dao.KickUserDao;
import com.obdevex.kids.dao.OwnerChangeDao;
import com.obdevex.kids.dao.PushFencingDao;
import com.obdevex.kids.dao.SosMsgDao;
import com.obdevex.kids.entities.AuthPass;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.IsChager;
import com.obdevex.kids.entities.IsDetached;
import com.obdevex.kids.entities.IsLowbat;
import com.obdevex.kids.entities.KickUser;
import com.obdevex.kids.entities.OwnerChange;
import com.obdevex.kids.entities.PushFencing;
import com.obdevex.kids.entities.SosMsg;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.QueryChatMsgParams;
import com.obdevex.kids.network.request.TerminalReadParams;
import com.obdevex.kids.network.request.UserReadParams;
import com.obdevex.kids.network.response.QueryChatMsgResult;
import com.obdevex.kids.network.response.TerminalReadResult;
import com.obdevex.kids.network.response.UserReadResult;

import java.util.List;

/**
 * Fetches user notices, terminal notices and single-chat messages for one terminal and stores
 * them. counts holds one count per category: 0-4 terminal categories, 5-8 user categories, 9 chat
 * messages. A slot stays 0 when its request returns null or a non-zero code.
 */
public class GetSingleChatMessage implements Runnable {
    /**
     * Public and unsynchronized, written on whatever thread executes run; read it only after run
     * has finished. A slot whose request fails is not touched, so it keeps any value from an
     * earlier run of the same object.
     */
    public int[] counts = new int[10];
    /**
     * userid is stamped as owner or recipient on every stored record. terminalid is only sent in
     * the requests and used in the phone query; stored records take their terminal id from the
     * reply instead.
     */
    private final String userid;
    private final String userkey;
    private final String terminalid;

    /**
     * The parameter order is userkey, userid, terminalid, while the chat query below is built with
     * userid before userkey.
     */
    public GetSingleChatMessage(String userkey, String userid, String terminalid) {
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

    @Override
    public void run() {
        // Each request blocks until it returns, so run belongs on a worker thread. Every saveToDB
        // overload accepts a null reply and then writes nothing.
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        // Each reply is saved before the next request is sent, so a slow or failing request delays
        // only the categories that come after it.
        UserReadResult read = networkClient.socketBlockingRequest(UserReadResult.class, new UserReadParams(userkey, userid, terminalid));
        saveToDB(read);
        TerminalReadResult terminalRead = networkClient.socketBlockingRequest(TerminalReadResult.class, new TerminalReadParams(userkey, userid, terminalid));
        saveToDB(terminalRead);
        QueryChatMsgResult chatMsg = networkClient.socketBlockingRequest(QueryChatMsgResult.class, new QueryChatMsgParams(userid, userkey, terminalid));
        saveToDB(chatMsg);
    }


    /**
     * In both lists the server's datetime becomes the time and msgid becomes the content. Content
     * therefore holds a message id until LoadChatResource replaces it with a downloaded file path.
     * From is the terminal and to is this user because these messages come from the device.
     */
    private void saveToDB(QueryChatMsgResult chatMsg) {
        if (chatMsg != null && (chatMsg.code == 0)) {
            ChatMessageDao dao = MyApplication.getInstance().getDefaultSession().getChatMessageDao();
            // An empty list skips the DAO call; insertInTx writes the whole list in one
            // transaction.
            if (chatMsg.result.voice.size() != 0) {
                for (ChatMessage chatMessage : chatMsg.result.voice) {
                    chatMessage.setTime(chatMessage.datetime);
                    chatMessage.setFrom(chatMsg.result.terminalid);
                    chatMessage.setTo(this.userid);
                    chatMessage.setContent(chatMessage.msgid);
                    chatMessage.setType(0);
                }

                dao.insertInTx(chatMsg.result.voice);


            }
            if (chatMsg.result.img.size() != 0) {
                for (ChatMessage chatMessage : chatMsg.result.img) {
                    chatMessage.setTime(chatMessage.datetime);
                    chatMessage.setFrom(chatMsg.result.terminalid);
                    chatMessage.setTo(this.userid);
                    chatMessage.setContent(chatMessage.msgid);
                    chatMessage.setType(1);
                    // imgType goes into extraInfo, the same field that voice messages later use
                    // for their duration. Images are marked processed here, while voice messages
                    // leave isProcessed as the entity has it.
                    chatMessage.setExtraInfo(chatMessage.imgType);
                    chatMessage.setIsProcessed(true);
                }

                dao.insertInTx(chatMsg.result.img);
            }
            // Covers both lists together, e.g. 2 voice and 3 image messages give 5.
            counts[9] = chatMsg.result.voice.size() + chatMsg.result.img.size();


        }
    }


    /**
     * All sizes are stored in counts before any insert, and each nonzero slot gates the stamping
     * and insertInTx for its category. All five categories follow the same pattern: each record
     * gets this user's id plus the terminal id and display name from the reply.
     */
    private void saveToDB(TerminalReadResult read) {
        if (read != null && (read.code == 0)) {
            counts[0] = read.result.ischager.size();
            counts[1] = read.result.islowbat.size();
            counts[2] = read.result.sosmsg.size();
            counts[3] = read.result.isdetached.size();
            counts[4] = read.result.pushfencing.size();
            // One session serves all five categories; each DAO is fetched only when its category
            // has items.
            DaoSession session = MyApplication.getInstance().getDefaultSession();
            if (counts[0] != 0) {
                IsChagerDao isChagerDao = session.getIsChagerDao();
                for (IsChager chager : read.result.ischager) {
                    chager.setUserid(this.userid);
                    chager.setTerminalid(read.result.terminalid);
                    chager.setUserterminalname(read.result.userterminalname);
                }
                isChagerDao.insertInTx(read.result.ischager);

            }
            if (counts[1] != 0) {
                IsLowbatDao isLowbatDao = session.getIsLowbatDao();
                for (IsLowbat lowbat : read.result.islowbat) {
                    lowbat.setUserid(this.userid);
                    lowbat.setTerminalid(read.result.terminalid);
                    lowbat.setUserterminalname(read.result.userterminalname);
                }
                isLowbatDao.insertInTx(read.result.islowbat);
            }

            if (counts[2] != 0) {
                SosMsgDao sosMsgDao = session.getSosMsgDao();
                for (SosMsg sosMsg : read.result.sosmsg) {
                    sosMsg.setUserid(this.userid);
                    sosMsg.setTerminalid(read.result.terminalid);
                    sosMsg.setUserterminalname(read.result.userterminalname);
                }
                sosMsgDao.insertInTx(read.result.sosmsg);
            }

            if (counts[3] != 0) {
                IsDetachedDao isDetachedDao = session.getIsDetachedDao();
                for (IsDetached detached : read.result.isdetached) {
                    detached.setUserid(this.userid);
                    detached.setTerminalid(read.result.terminalid);
                    detached.setUserterminalname(read.result.userterminalname);
                }
                isDetachedDao.insertInTx(read.result.isdetached);
            }

            if (counts[4] != 0) {
                PushFencingDao pushFencingDao = session.getPushFencingDao();
                for (PushFencing pushFencing : read.result.pushfencing) {
                    pushFencing.setUserid(this.userid);
                    pushFencing.setTerminalid(read.result.terminalid);
                    pushFencing.setUserterminalname(read.result.userterminalname);

                }
                pushFencingDao.insertInTx(read.result.pushfencing);
            }


        }
    }


    /**
     * counts[6] starts as the received phone count and is later replaced by the number of rows
     * written.
     */
    private void saveToDB(UserReadResult read) {
        // Auth passes, owner changes and kick notices are stamped and inserted like terminal
        // notices but get no terminal name. Phones go through the merge below.
        if (read != null && (read.code == 0)) {

            counts[5] = read.result.authpass.size();
            counts[6] = read.result.authphone.size();
            counts[7] = read.result.ownerchange.size();
            counts[8] = read.result.kickuser.size();
            DaoSession session = MyApplication.getInstance().getDefaultSession();
            if (counts[5] != 0) {
                AuthPassDao authPassDao = session.getAuthPassDao();
                for (AuthPass authPass : read.result.authpass) {
                    authPass.setUserid(this.userid);
                    authPass.setTerminalid(read.result.terminalid);
                }
                authPassDao.insertInTx(read.result.authpass);
            }

            if (counts[6] != 0) {
                AuthPhoneDao authPhoneDao = session.getAuthPhoneDao();
                for (AuthPhone authPhone : read.result.authphone) {
                    authPhone.setUserid(this.userid);
                    authPhone.setTerminalid(read.result.terminalid);
                    // An entry whose version flag is false is settled on arrival: it is marked
                    // processed and authorized. In the merge below it then replaces any map entry
                    // with the same key instead of refreshing a stored row.
                    if (!authPhone.version) {
                        authPhone.setIsProcessed(true);
                        authPhone.setIsauth(true);
                    }
                }


                // Loads only this user's stored rows that are still unprocessed, filtered by the
                // constructor's terminalid rather than the terminal id in the reply.
                List<AuthPhone> list = authPhoneDao.queryBuilder().where(
                        AuthPhoneDao.Properties.Terminalid.eq(terminalid),
                        AuthPhoneDao.Properties.Userid.eq(userid),
                        AuthPhoneDao.Properties.IsProcessed.eq(false)).list();
                // Keys join IMEI and phone number. If two stored rows share a key, the later one
                // in the query result occupies the slot.
                SimpleArrayMap<String, AuthPhone> old = new SimpleArrayMap<>();
                for (AuthPhone phone : list) {
                    //保证不处理过的同IMEI和号码才会覆盖合并
                    String key = phone.getImei() + phone.getPhone();
                    old.put(key, phone);
                }
                for (AuthPhone phone : read.result.authphone) {
                    String key = phone.getImei() + phone.getPhone();
                    // An incoming processed entry, or one with an unseen key, takes the map slot.
                    // An unprocessed duplicate of a stored row instead refreshes that row's time
                    // and clears isRead, which keeps the stored row and its _id, so it is updated
                    // instead of inserted twice.
                    if (phone.getIsProcessed() || !old.containsKey(key)) {
                        old.put(key, phone);
                    } else {
                        AuthPhone stored = old.get(key);
                        stored.setTime(phone.getTime());
                        stored.setIsRead(false);
                    }
                }
                int count = 0;
                // Only entries with isRead false are written. Stored rows left untouched by the
                // reply are skipped if already read. Example: stored row K is read and an
                // unprocessed K arrives; the stored row gets the new time and isRead false, is
                // updated, and count becomes 1.
                for (int index = 0; index < old.size(); index++) {
                    AuthPhone authPhone = old.valueAt(index);
                    if (!authPhone.getIsRead()) {
                        count++;
                        // A null _id marks an entity never saved (it came from the reply), so it
                        // is inserted; otherwise the stored row is updated.
                        if (authPhone.get_id() == null) {
                            authPhoneDao.insert(authPhone);
                        } else {
                            authPhoneDao.update(authPhone);
                        }

                    }
                }


                // The slot now holds rows written, which can differ from rows received: 3
                // received, one of which merges into a read stored row, can still give 3, while
                // already-read incoming entries lower it.
                counts[6] = count;
            }

            if (counts[7] != 0) {
                OwnerChangeDao ownerChangeDao = session.getOwnerChangeDao();
                for (OwnerChange change : read.result.ownerchange) {
                    change.setUserid(this.userid);
                    change.setTerminalid(read.result.terminalid);
                }
                ownerChangeDao.insertInTx(read.result.ownerchange);
            }
            if (counts[8] != 0) {
                KickUserDao kickUserDao = session.getKickUserDao();
                for (KickUser kickUser : read.result.kickuser) {
                    kickUser.setUserid(this.userid);
                    kickUser.setTerminalid(read.result.terminalid);
                }
                kickUserDao.insertInTx(read.result.kickuser);
            }


        }
    }


}
