package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.AuthPassDao;
import com.obdevex.kids.dao.AuthPhoneDao;
import com.obdevex.kids.dao.ChatMessageDao;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.dao.GroupChatMessageDao;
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
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.IsChager;
import com.obdevex.kids.entities.IsDetached;
import com.obdevex.kids.entities.IsLowbat;
import com.obdevex.kids.entities.KickUser;
import com.obdevex.kids.entities.OwnerChange;
import com.obdevex.kids.entities.PushFencing;
import com.obdevex.kids.entities.ReadState;
import com.obdevex.kids.entities.SosMsg;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Local database reads for the chat screens and the watch cards.
 * <p>
 * Every queryX(dao, userid, terminalid, all) returns the rows of one user and one watch: all of
 * them when all is true, otherwise only the rows not handed out before (isRead false). Rows handed
 * out are marked read, so a screen that appends later results never gets a row twice, and opening
 * a chat clears its unread count.
 */
public class DbManager {

    private static final String TEXT_VOICE = "[语音]";
    private static final String TEXT_IMAGE = "[图片]";
    private static final String TEXT_TEXT = "[文字]";

    public static List<IsChager> queryIsChager(IsChagerDao dao, String userid, String terminalid, boolean all) {
        return markRead(dao, list(dao, IsChagerDao.Properties.Userid, IsChagerDao.Properties.Terminalid,
                IsChagerDao.Properties.IsRead, userid, terminalid, all));
    }

    public static List<IsLowbat> queryIsLowbat(IsLowbatDao dao, String userid, String terminalid, boolean all) {
        return markRead(dao, list(dao, IsLowbatDao.Properties.Userid, IsLowbatDao.Properties.Terminalid,
                IsLowbatDao.Properties.IsRead, userid, terminalid, all));
    }

    public static List<SosMsg> querySosMsg(SosMsgDao dao, String userid, String terminalid, boolean all) {
        return markRead(dao, list(dao, SosMsgDao.Properties.Userid, SosMsgDao.Properties.Terminalid,
                SosMsgDao.Properties.IsRead, userid, terminalid, all));
    }

    public static List<IsDetached> queryIsDetached(IsDetachedDao dao, String userid, String terminalid, boolean all) {
        return markRead(dao, list(dao, IsDetachedDao.Properties.Userid, IsDetachedDao.Properties.Terminalid,
                IsDetachedDao.Properties.IsRead, userid, terminalid, all));
    }

    public static List<PushFencing> queryPushFencing(PushFencingDao dao, String userid, String terminalid, boolean all) {
        return markRead(dao, list(dao, PushFencingDao.Properties.Userid, PushFencingDao.Properties.Terminalid,
                PushFencingDao.Properties.IsRead, userid, terminalid, all));
    }

    public static List<AuthPass> queryAuthPass(AuthPassDao dao, String userid, String terminalid, boolean all) {
        return markRead(dao, list(dao, AuthPassDao.Properties.Userid, AuthPassDao.Properties.Terminalid,
                AuthPassDao.Properties.IsRead, userid, terminalid, all));
    }

    public static List<AuthPhone> queryAuthPhone(AuthPhoneDao dao, String userid, String terminalid, boolean all) {
        return markRead(dao, list(dao, AuthPhoneDao.Properties.Userid, AuthPhoneDao.Properties.Terminalid,
                AuthPhoneDao.Properties.IsRead, userid, terminalid, all));
    }

    public static List<OwnerChange> queryOwnerChange(OwnerChangeDao dao, String userid, String terminalid, boolean all) {
        return markRead(dao, list(dao, OwnerChangeDao.Properties.Userid, OwnerChangeDao.Properties.Terminalid,
                OwnerChangeDao.Properties.IsRead, userid, terminalid, all));
    }

    public static List<KickUser> queryKickUser(KickUserDao dao, String userid, String terminalid, boolean all) {
        return markRead(dao, list(dao, KickUserDao.Properties.Userid, KickUserDao.Properties.Terminalid,
                KickUserDao.Properties.IsRead, userid, terminalid, all));
    }

    /**
     * Single-chat messages between the user and the watch, oldest first: from the watch
     * (from = terminalid, to = userid) and to the watch (from = userid, to = terminalid).
     */
    public static List<ChatMessage> queryChatMessage(ChatMessageDao dao, String userid, String terminalid, boolean all) {
        QueryBuilder<ChatMessage> builder = chatBuilder(dao, userid, terminalid);
        if (!all) builder.where(ChatMessageDao.Properties.IsRead.eq(false));
        List<ChatMessage> list = builder.orderAsc(ChatMessageDao.Properties.Time, ChatMessageDao.Properties._id).list();
        return markRead(dao, list);
    }

    /**
     * Group-chat messages of the user and the watch, oldest first.
     */
    public static List<GroupChatMessage> queryGroupMessage(String userid, String terminalid, boolean all) {
        GroupChatMessageDao dao = MyApplication.getInstance().getDefaultSession().getGroupChatMessageDao();
        QueryBuilder<GroupChatMessage> builder = dao.queryBuilder().where(
                GroupChatMessageDao.Properties.Userid.eq(userid),
                GroupChatMessageDao.Properties.Terminalid.eq(terminalid));
        if (!all) builder.where(GroupChatMessageDao.Properties.IsRead.eq(false));
        List<GroupChatMessage> list = builder.orderAsc(GroupChatMessageDao.Properties.Time, GroupChatMessageDao.Properties._id).list();
        return markRead(dao, list);
    }

    /**
     * Unread rows of one watch that the single-chat screen lists (and so marks read when opened):
     * the notices and the messages from the watch. KickUser is left out, as that screen never
     * shows it.
     */
    public static int querySingleUnReadMessageCount(String terminalid) {
        DaoSession session = MyApplication.getInstance().getDefaultSession();
        long count = session.getIsChagerDao().queryBuilder().where(
                IsChagerDao.Properties.Terminalid.eq(terminalid), IsChagerDao.Properties.IsRead.eq(false)).count();
        count += session.getIsLowbatDao().queryBuilder().where(
                IsLowbatDao.Properties.Terminalid.eq(terminalid), IsLowbatDao.Properties.IsRead.eq(false)).count();
        count += session.getSosMsgDao().queryBuilder().where(
                SosMsgDao.Properties.Terminalid.eq(terminalid), SosMsgDao.Properties.IsRead.eq(false)).count();
        count += session.getIsDetachedDao().queryBuilder().where(
                IsDetachedDao.Properties.Terminalid.eq(terminalid), IsDetachedDao.Properties.IsRead.eq(false)).count();
        count += session.getPushFencingDao().queryBuilder().where(
                PushFencingDao.Properties.Terminalid.eq(terminalid), PushFencingDao.Properties.IsRead.eq(false)).count();
        count += session.getAuthPassDao().queryBuilder().where(
                AuthPassDao.Properties.Terminalid.eq(terminalid), AuthPassDao.Properties.IsRead.eq(false)).count();
        count += session.getAuthPhoneDao().queryBuilder().where(
                AuthPhoneDao.Properties.Terminalid.eq(terminalid), AuthPhoneDao.Properties.IsRead.eq(false)).count();
        count += session.getOwnerChangeDao().queryBuilder().where(
                OwnerChangeDao.Properties.Terminalid.eq(terminalid), OwnerChangeDao.Properties.IsRead.eq(false)).count();
        count += session.getChatMessageDao().queryBuilder().where(
                ChatMessageDao.Properties.From.eq(terminalid), ChatMessageDao.Properties.IsRead.eq(false)).count();
        return (int) count;
    }

    public static int queryGroupUnReadMessageCount(String terminalid) {
        GroupChatMessageDao dao = MyApplication.getInstance().getDefaultSession().getGroupChatMessageDao();
        return (int) dao.queryBuilder().where(
                GroupChatMessageDao.Properties.Terminalid.eq(terminalid),
                GroupChatMessageDao.Properties.IsRead.eq(false)).count();
    }

    /**
     * Card text for the newest single-chat message, or null when there is none.
     */
    public static String queryLastSingleMessage(String userid, String terminalid) {
        ChatMessageDao dao = MyApplication.getInstance().getDefaultSession().getChatMessageDao();
        List<ChatMessage> list = chatBuilder(dao, userid, terminalid)
                .orderDesc(ChatMessageDao.Properties.Time, ChatMessageDao.Properties._id).limit(1).list();
        if (list.size() == 0) return null;
        ChatMessage message = list.get(0);
        // Text sent from here holds the text from the start; text from the watch only once loaded.
        return describe(message.getType(), message.getContent(),
                message.getStatus() == 2 || !terminalid.equals(message.getFrom()));
    }

    /**
     * Card text for the newest group-chat message, or null when there is none.
     */
    public static String queryLastGroupMessage(String userid, String terminalid) {
        GroupChatMessageDao dao = MyApplication.getInstance().getDefaultSession().getGroupChatMessageDao();
        List<GroupChatMessage> list = dao.queryBuilder().where(
                GroupChatMessageDao.Properties.Userid.eq(userid),
                GroupChatMessageDao.Properties.Terminalid.eq(terminalid))
                .orderDesc(GroupChatMessageDao.Properties.Time, GroupChatMessageDao.Properties._id).limit(1).list();
        if (list.size() == 0) return null;
        GroupChatMessage message = list.get(0);
        // A received text holds its msgid until it is loaded (status 2); an own one holds the text.
        return describe(message.getType(), message.getContent(),
                message.getStatus() == 2 || userid.equals(message.getSender()));
    }

    /**
     * type 0 voice, 1 image, 2 text (shown when textLoaded, else a placeholder).
     */
    private static String describe(int type, String content, boolean textLoaded) {
        if (type == 0) return TEXT_VOICE;
        if (type == 1) return TEXT_IMAGE;
        return textLoaded ? content : TEXT_TEXT;
    }

    private static QueryBuilder<ChatMessage> chatBuilder(ChatMessageDao dao, String userid, String terminalid) {
        QueryBuilder<ChatMessage> builder = dao.queryBuilder();
        builder.whereOr(
                builder.and(ChatMessageDao.Properties.From.eq(terminalid), ChatMessageDao.Properties.To.eq(userid)),
                builder.and(ChatMessageDao.Properties.From.eq(userid), ChatMessageDao.Properties.To.eq(terminalid)));
        return builder;
    }

    /** Marks the rows not read yet as read, in one transaction, and hands the list back. */
    private static <T extends ReadState> List<T> markRead(AbstractDao<T, ?> dao, List<T> list) {
        List<T> unread = new ArrayList<>();
        for (T item : list) {
            if (!item.getIsRead()) {
                item.setIsRead(true);
                unread.add(item);
            }
        }
        if (unread.size() != 0) dao.updateInTx(unread);
        return list;
    }

    private static <T> List<T> list(AbstractDao<T, Long> dao, Property useridProperty, Property terminalidProperty,
                                    Property isReadProperty, String userid, String terminalid, boolean all) {
        QueryBuilder<T> builder = dao.queryBuilder().where(useridProperty.eq(userid), terminalidProperty.eq(terminalid));
        if (!all) builder.where(isReadProperty.eq(false));
        return builder.list();
    }
}
