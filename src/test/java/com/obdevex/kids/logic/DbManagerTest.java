/*
 * Exercises DbManager's queries on notices, single chat and group chat against the app's default
 * DAO session. Each unread query (last argument false) returns the rows for one user and watch and
 * marks them read in the table, so repeating it returns nothing. The all-rows form (true) still
 * returns every row. Unread counts and last-message previews are read before and after these
 * queries to show that reading a conversation clears its badge.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.dao.IsChagerDao;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.IsChager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {
    private DaoSession session;

    @Before
    public void setUp() {
        // DbManager's group, count and last-message queries read the app's session.
        session = MyApplication.getInstance().getDefaultSession();
    }

    @Test
    public void noticeRowsAreHandedOutOnceForTheirUserAndWatch() {
        // Of the four rows, only the first two belong to user u1 and watch t1. The others differ
        // in watch (t2) or user (u2).
        IsChagerDao dao = session.getIsChagerDao();
        dao.insert(new IsChager(null, "u1", "t1", false, true, "2020-01-01 10:00:00", "W"));
        dao.insert(new IsChager(null, "u1", "t1", false, false, "2020-01-01 11:00:00", "W"));
        dao.insert(new IsChager(null, "u1", "t2", false, true, "2020-01-01 10:00:00", "X"));
        dao.insert(new IsChager(null, "u2", "t1", false, true, "2020-01-01 10:00:00", "W"));

        // Both u1/t1 rows start unread, so the first unread query returns 2 and marks them read.
        assertEquals(2, DbManager.queryIsChager(dao, "u1", "t1", false).size());
        // The same call now finds nothing unread.
        assertEquals(0, DbManager.queryIsChager(dao, "u1", "t1", false).size());
        dao.insert(new IsChager(null, "u1", "t1", false, true, "2020-01-01 12:00:00", "W"));
        // Only the row added after the first read comes back, as its 12:00 time shows.
        List<IsChager> fresh = DbManager.queryIsChager(dao, "u1", "t1", false);
        assertEquals(1, fresh.size());
        assertEquals("2020-01-01 12:00:00", fresh.get(0).getTime());
        // The all-rows form ignores the read flag: 2 old rows plus 1 new gives 3.
        assertEquals(3, DbManager.queryIsChager(dao, "u1", "t1", true).size());

        // "read" is stored, not only set on the cached objects
        session.clear();
        // Clearing the session drops its cached entities, so this count comes from the stored
        // rows. Zero unread proves the read flag was written to the table.
        assertEquals(0, dao.queryBuilder().where(IsChagerDao.Properties.Terminalid.eq("t1"),
                IsChagerDao.Properties.Userid.eq("u1"), IsChagerDao.Properties.IsRead.eq(false)).count());
        // No query touched watch t2, so its unread count is still 1.
        assertEquals(1, DbManager.querySingleUnReadMessageCount("t2"));
    }

    @Test
    public void singleChatMatchesBothDirectionsAndOpeningClearsTheBadge() {
        session.getChatMessageDao().insert(new ChatMessage(null, "t1", "u1", "2020-01-02 09:00:00", "m1", 0, false, 0, 0, false));
        session.getChatMessageDao().insert(new ChatMessage(null, "u1", "t1", "2020-01-02 08:00:00", "/a.amr", 2, true, 3, 0, true));
        session.getChatMessageDao().insert(new ChatMessage(null, "t1", "u1", "2020-01-02 10:00:00", "m2", 0, true, 0, 1, false));
        session.getChatMessageDao().insert(new ChatMessage(null, "t2", "u1", "2020-01-02 11:00:00", "m3", 0, false, 0, 0, false));
        // With no message between u1 and t9, the preview is null.
        assertNull(DbManager.queryLastSingleMessage("u1", "t9"));

        // Two of the three t1 conversation rows count as unread. The t2 row is not counted.
        assertEquals(2, DbManager.querySingleUnReadMessageCount("t1"));
        // The preview here is a bracketed label, not stored message content.
        assertEquals("[图片]", DbManager.queryLastSingleMessage("u1", "t1"));
        // Rows match in both directions (t1 to u1 and u1 to t1) and come back oldest first. The
        // 08:00 audio row is first and the 10:00 row "m2" is last.
        List<ChatMessage> all = DbManager.queryChatMessage(session.getChatMessageDao(), "u1", "t1", true);
        assertEquals(3, all.size());
        assertEquals("/a.amr", all.get(0).getContent());
        assertEquals("m2", all.get(2).getContent());
        // Opening the conversation with the all-rows query also cleared the badge.
        assertEquals(0, DbManager.querySingleUnReadMessageCount("t1"));
        assertEquals(0, DbManager.queryChatMessage(session.getChatMessageDao(), "u1", "t1", false).size());
        // Messages from another watch keep their own unread count.
        assertEquals(1, DbManager.querySingleUnReadMessageCount("t2"));
    }

    @Test
    public void groupChatUnreadOrderAndLastText() {
        session.getGroupChatMessageDao().insert(new GroupChatMessage(null, "u1", "t1", false, "p2", 2000L, "msgid-2", 2, 0, 0, true));
        session.getGroupChatMessageDao().insert(new GroupChatMessage(null, "u1", "t1", false, null, 1000L, "msgid-1", 0, 0, 0, false));
        session.getGroupChatMessageDao().insert(new GroupChatMessage(null, "u2", "t2", false, null, 3000L, "x", 0, 0, 0, false));

        // Both u1/t1 rows are unread. The u2/t2 row is not counted for t1.
        assertEquals(2, DbManager.queryGroupUnReadMessageCount("t1"));
        assertEquals("[文字]", DbManager.queryLastGroupMessage("u1", "t1"));
        // The unread group query returns oldest first: 1000 before 2000.
        List<GroupChatMessage> list = DbManager.queryGroupMessage("u1", "t1", false);
        assertEquals(2, list.size());
        assertEquals(1000L, list.get(0).getTime());
        assertEquals(0, DbManager.queryGroupUnReadMessageCount("t1"));
        assertEquals(0, DbManager.queryGroupMessage("u1", "t1", false).size());

        // The 2000 row is given text content and status 2. After the update, the preview shows its
        // content rather than a label.
        GroupChatMessage received = list.get(1);
        received.setContent("hi");
        received.setStatus(2);
        session.getGroupChatMessageDao().update(received);
        assertEquals("hi", DbManager.queryLastGroupMessage("u1", "t1"));
        // own text, still sending (status 0): its content is the text itself; not counted as unread
        session.getGroupChatMessageDao().insert(new GroupChatMessage(null, "u1", "t1", true, "u1", 4000L, "hello", 2, 0, 0, true));
        // The newest row (time 4000) now sets the preview.
        assertEquals("hello", DbManager.queryLastGroupMessage("u1", "t1"));
        assertEquals(0, DbManager.queryGroupUnReadMessageCount("t1"));
        assertEquals(0, DbManager.queryGroupMessage("u1", "t1", false).size());
    }
}
