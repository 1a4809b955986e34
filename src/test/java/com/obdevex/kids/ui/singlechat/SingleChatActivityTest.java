/*
 * Robolectric tests for the chat screen of one watch, run on a 2000dp-tall screen. setUp logs in
 * and takes the first terminal; fetch runs GetSingleChatMessage for the current user and that
 * watch, putting the watch's new notices and messages into the local database and returning its
 * counts, and open fetches before starting SingleChatActivity_ and waiting for IO. Tests seed the
 * TestSupport store with notices, watch voice and photo chats or praise stars, then check the
 * rows, the DAO tables, downloaded files and toasts, and what the store holds after a remote
 * camera request, a praise, a phone approval, a deletion and a log clear.
 */
package com.obdevex.kids.ui.singlechat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.GetSingleChatMessage;
import com.obdevex.kids.logic.LoadTerminalList;
import com.obdevex.kids.ui.msgdetail.MessageDetailActivity_;
import com.obdevex.kids.utils.AppDefault;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen: every row of these chats is laid out. */
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner.class)
public class SingleChatActivityTest {
    private final MyApplication app = MyApplication.getInstance();
    /**
     * The app's default DAO session, used to read back the chat messages and notices the screen
     * stored.
     */
    private final DaoSession session = app.getDefaultSession();
    private Terminal terminal;
    private String terminalid;

    @Before
    public void setUp() {
        TestSupport.login();
        terminal = Observable.create(new LoadTerminalList()).blockingFirst().get(0);
        terminalid = terminal.terminalid;
    }

    /** What the push fetch does: the stand-in's new notices and messages for the watch go into the DB. */
    private int[] fetch() {
        AppDefault user = new AppDefault();
        GetSingleChatMessage fetch = new GetSingleChatMessage(user.getUserkey(), user.getUserid(), terminalid);
        // run() is called directly, so the fetch has finished before counts is read.
        fetch.run();
        return fetch.counts;
    }

    private SingleChatActivity_ open() {
        // Fetching before the activity starts means the screen finds the rows already in the
        // database when it loads.
        fetch();
        SingleChatActivity_ activity = Robolectric.buildActivity(SingleChatActivity_.class,
                new Intent(app, SingleChatActivity_.class).putExtra("terminal", terminal)).setup().get();
        TestSupport.waitForIo();
        return activity;
    }

    private static List<View> rows(SingleChatActivity_ activity) {
        // Reads children as the activity laid them out; no layout pass is forced here, and the
        // tall screen keeps every row on it.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title_tv)).getText().toString();
    }

    private void notice(String kind) {
        // Adds a notice of the given kind with an empty JSON body.
        TestSupport.store().addNotice(terminalid, kind, new JsonObject());
    }

    @Test
    public void noticesAndTheWatchsVoiceAndPhotoAreShownWithTheirFiles() throws Exception {
        JsonObject sos = new JsonObject();
        sos.addProperty("gaodelat", 22543099);
        // Position in millionths of a degree: 22543099 becomes 22.543099 in the detail intent
        // checked at the end of this test.
        sos.addProperty("gaodelng", 114057868);
        TestSupport.store().addNotice(terminalid, "sosmsg", sos);
        byte[] voice = {3, 2, 1};
        byte[] photo = {9, 8, 7, 6};
        TestSupport.store().addWatchChat(terminalid, 0, 0, voice);
        // The type argument 0 goes with the voice bytes and 1 with the photo bytes, matching the
        // file check below.
        TestSupport.store().addWatchChat(terminalid, 1, 0, photo);
        SingleChatActivity_ activity = open();

        List<View> rows = rows(activity);
        // One SOS notice and two watch messages give three rows, with the notice first.
        assertEquals(3, rows.size());
        assertEquals(app.getString(R.string.push_sos_title), title(rows.get(0)));
        List<ChatMessage> messages = session.getChatMessageDao().loadAll();
        assertEquals(2, messages.size());
        for (ChatMessage message : messages) {
            assertEquals(2, message.getStatus());
            // Each message's content is a local file path whose bytes must match what the watch
            // sent.
            assertArrayEquals(message.getType() == 0 ? voice : photo, Files.readAllBytes(new File(message.getContent()).toPath()));
        }
        // The third row is the photo, with its image view shown.
        assertTrue(rows.get(2).findViewById(R.id.image_view).isShown());

        rows.get(0).findViewById(R.id.content_rl).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailActivity_.class.getName(), detail.getComponent().getClassName());
        // The 1e-9 tolerance covers the conversion from millionths to a double.
        assertEquals(22.543099, detail.getDoubleExtra("lat", 0), 1e-9);
    }

    @Test
    public void remoteCameraAndPraiseReachTheWatch() {
        SingleChatActivity_ activity = open();
        activity.findViewById(R.id.remote_camera_tv).performClick();
        TestSupport.waitForIo();
        // The wait toast confirms the request was sent; the photo itself is not there yet.
        assertEquals(app.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
        // the watch's photo comes with the next push fetch, marked as taken by the remote camera
        activity.onNewSingleMessage(terminalid, 1, fetch());
        TestSupport.waitForIo();
        assertEquals(1, rows(activity).size());
        // Asserted on the only stored message, the photo fetched above.
        assertEquals(2, session.getChatMessageDao().loadAll().get(0).getExtraInfo());

        activity.findViewById(R.id.praise_tv).performClick();
        TestSupport.waitForIo();
        assertEquals(app.getString(R.string.add_praise), ShadowToast.getTextOfLatestToast());
        // One praise raises the stored star count from none to 1.
        assertEquals(1, TestSupport.store().query("ask", terminalid).get(0).get("currentnum").getAsInt());
    }

    @Test
    public void aPraiseWhenTheStarsAreFullIsNotAdded() {
        JsonObject full = new JsonObject();
        full.addProperty("type", 1);
        full.addProperty("totalnum", 5);
        full.addProperty("currentnum", 5);
        // A praise record whose currentnum already equals totalnum, 5 of 5.
        TestSupport.store().save("ask", terminalid, full);
        SingleChatActivity_ activity = open();
        activity.findViewById(R.id.praise_tv).performClick();
        TestSupport.waitForIo();
        assertEquals(app.getString(R.string.aizhishi_full_star), ShadowToast.getTextOfLatestToast());
        // The count stays at 5, so a full record is not raised.
        assertEquals(5, TestSupport.store().query("ask", terminalid).get(0).get("currentnum").getAsInt());
    }

    @Test
    public void approvingAPhoneMarksTheNoticeHandledAndMakesItAGuardian() {
        TestSupport.addAuthPhoneNotice(terminalid);
        // Counted before opening so the approval can be checked as exactly one more guardian.
        int guardians = TestSupport.store().guardians(terminalid).size();
        SingleChatActivity_ activity = open();
        assertEquals(app.getString(R.string.push_push_authphone_title_1), title(rows(activity).get(0)));
        rows(activity).get(0).findViewById(R.id.pass_tv).performClick();
        TestSupport.waitForIo();
        AuthPhone stored = session.getAuthPhoneDao().loadAll().get(0);
        // Approval marks the stored notice both processed and authorized, and its row title
        // switches to the second wording.
        assertTrue(stored.getIsProcessed());
        assertTrue(stored.getIsauth());
        assertEquals(app.getString(R.string.push_push_authphone_title_2), title(rows(activity).get(0)));
        assertEquals(guardians + 1, TestSupport.store().guardians(terminalid).size());
    }

    @Test
    public void aDeletedNoticeAndThenTheClearedLogAreGone() {
        notice("islowbat");
        notice("ischager");
        TestSupport.store().addWatchChat(terminalid, 0, 0, new byte[]{1});
        SingleChatActivity_ activity = open();
        File voice = new File(session.getChatMessageDao().loadAll().get(0).getContent());
        assertEquals(3, rows(activity).size());

        // A long click on the first row opens a popup whose delete entry removes that notice.
        rows(activity).get(0).findViewById(R.id.content_rl).performLongClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delete_tv).performClick();
        TestSupport.waitForIo();
        assertEquals(2, rows(activity).size());
        // One of the two notices is left; the test does not assert which kind.
        assertEquals(1, session.getIsChagerDao().count() + session.getIsLowbatDao().count());

        // Posting CLEAR_CHAT_LOG on the default EventBus makes the open screen clear its log.
        EventBus.getDefault().post(Event.CLEAR_CHAT_LOG);
        TestSupport.waitForIo();
        assertEquals(0, rows(activity).size());
        assertTrue(activity.findViewById(R.id.place_holder).isShown());
        // All three tables are empty after the clear, not just the visible rows.
        assertEquals(0, session.getChatMessageDao().count() + session.getIsChagerDao().count() + session.getIsLowbatDao().count());
        // The downloaded voice file is deleted along with its message.
        assertFalse(voice.exists());
    }
}
