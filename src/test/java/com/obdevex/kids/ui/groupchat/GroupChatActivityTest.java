/*
 * Robolectric tests of the group chat screen and its settings screen, run against the stub store.
 * They cover sending text, emoji and a photo; skipping an empty text and retrying a failed one;
 * playing a watch voice message; closing the tip and clearing the chat; and muting notifications
 * for one group. setUp logs in and loads the terminal list, and every test uses the first
 * terminal, whose id keys both the local GroupChatMessageDao rows and the store's GROUP_CHAT
 * records. open() waits for the activity's I/O, so count() and the DAO already reflect the loaded
 * messages. The tests expect status 2 on a row the store accepted and 1 on one it refused.
 */
package com.obdevex.kids.ui.groupchat;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.GroupChatMessageDao;
import com.obdevex.kids.entities.EmojiData;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.GetGroupChatMessage;
import com.obdevex.kids.logic.GetPushData;
import com.obdevex.kids.logic.LoadTerminalList;
import com.obdevex.kids.ui.groupchatsettings.SettingsActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.TerminalDefault;
import com.obdevex.kids.view.chat.VoiceMessageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen: every row of these chats is laid out. */
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {
    /**
     * The DAO reads the same rows the activity writes, so tests can check the local copy of every
     * message.
     */
    private final MyApplication app = MyApplication.getInstance();
    private final GroupChatMessageDao dao = app.getDefaultSession().getGroupChatMessageDao();
    private List<Terminal> terminals;
    private String terminalid;

    @Before
    public void setUp() {
        TestSupport.login();
        // blockingFirst waits for the first list LoadTerminalList emits, so terminals is filled
        // before any test body runs.
        terminals = Observable.create(new LoadTerminalList()).blockingFirst();
        terminalid = terminals.get(0).terminalid;
    }

    private ActivityController<GroupChatActivity_> open() {
        ActivityController<GroupChatActivity_> controller = Robolectric.buildActivity(GroupChatActivity_.class,
                new Intent(app, GroupChatActivity_.class).putExtra("terminal", terminals.get(0))).setup();
        TestSupport.waitForIo();
        return controller;
    }

    private static int count(GroupChatActivity_ activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private List<JsonObject> sentToTheService() {
        // Returns what the store kept for this terminal under GROUP_CHAT, which is the service
        // side of each send.
        return TestSupport.store().query(Store.GROUP_CHAT, terminalid);
    }

    @Test
    public void aTextAnEmojiAndAPhotoSentAreKeptByTheService() throws Exception {
        GroupChatActivity_ activity = open().get();
        ((EditText) activity.findViewById(R.id.edit)).setText("hello");
        activity.findViewById(R.id.send_btn).performClick();

        activity.findViewById(R.id.gc_voice_input_iv).performClick();
        activity.findViewById(R.id.emoji_iv1).performClick();
        // Idling the main looper runs the work posted by the two taps, so the emoji grid exists
        // before its first item is clicked.
        ShadowLooper.idleMainLooper();
        GridView emojis = (GridView) activity.findViewById(R.id.gridview);
        emojis.performItemClick(null, 0, 0);

        activity.findViewById(R.id.pick_image_iv1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker intent is checked for the activity's request code and the capture option
        // before a result is fed back.
        assertEquals(12345, pick.requestCode);
        assertTrue(pick.intent.getBooleanExtra("show_capture", false));
        File picture = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 bitmap compressed as JPEG gives a real image file for the activity to send.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // receiveResult hands the picked path to the activity's onActivityResult, as if the picker
        // had returned it.
        shadowOf(activity).receiveResult(pick.intent, 123, new Intent().putExtra("photo_path", picture.getPath()));
        TestSupport.waitForIo();

        assertEquals(3, count(activity));
        // Rows are sorted by time, and the loop compares them with the store records index by
        // index: text, then emoji, then photo.
        List<GroupChatMessage> rows = dao.queryBuilder().orderAsc(GroupChatMessageDao.Properties.Time).list();
        List<JsonObject> kept = sentToTheService();
        assertEquals(3, kept.size());
        String[] texts = {"hello", EmojiData.DATA[0].getEmoji()};
        for (int i = 0; i < 3; i++) {
            assertEquals(2, rows.get(i).getStatus());
            assertEquals(TestSupport.USERID, kept.get(i).get("sender").getAsString());
            byte[] file = TestSupport.store().file(kept.get(i).get("id").getAsString());
            // The first two messages are stored as UTF-8 text, so their file bytes decode to the
            // sent string. The photo's stored bytes must equal the local file its row points to.
            if (i < 2) {
                assertEquals(texts[i], new String(file, "UTF-8"));
            } else {
                assertArrayEquals(Files.readAllBytes(new File(rows.get(i).getContent()).toPath()), file);
            }
        }
    }

    @Test
    public void anEmptyTextIsNotSentAndAFailedTextIsSentAgainFromItsRetry() {
        GroupChatActivity_ activity = open().get();
        // With the text field empty, nothing reaches the list or the DAO.
        activity.findViewById(R.id.send_btn).performClick();
        TestSupport.waitForIo();
        assertEquals(0, count(activity));
        assertEquals(0, dao.count());

        JsonObject guardian = TestSupport.store().guardians(terminalid).get(0);
        // Removing the first guardian from the watch's store record makes the next send fail,
        // which leaves its row at status 1.
        TestSupport.store().watch(terminalid).getAsJsonArray("guardians").remove(guardian);
        ((EditText) activity.findViewById(R.id.edit)).setText("again");
        activity.findViewById(R.id.send_btn).performClick();
        TestSupport.waitForIo();
        assertEquals(1, dao.loadAll().get(0).getStatus());

        // With the guardian back, the retry succeeds on the same row. The count stays 1, the
        // status turns to 2, and the store holds one message.
        TestSupport.store().watch(terminalid).getAsJsonArray("guardians").add(guardian);
        activity.findViewById(R.id.retry_tv).performClick();
        TestSupport.waitForIo();
        assertEquals(1, dao.count());
        assertEquals(2, dao.loadAll().get(0).getStatus());
        assertEquals(1, sentToTheService().size());
    }

    @Test
    public void aVoiceOfTheWatchPlaysToItsEnd() {
        // Every media source reports a 3000 ms duration. The create listener collects each player
        // shadow, so the test can take the newest one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Seeds a two-byte message with a null sender in the store for this watch.
        TestSupport.store().addGroupChat(terminalid, null, 1, new byte[]{5, 5}, System.currentTimeMillis());
        GroupChatActivity_ activity = open().get();
        AppDefault user = new AppDefault();
        GetGroupChatMessage fetch = new GetGroupChatMessage(user.getUserkey(), user.getUserid(), terminalid);
        // run() pulls the store's messages into the DAO, and onNewGroupMessage tells the open
        // activity how many arrived.
        fetch.run();
        activity.onNewGroupMessage(terminalid, fetch.realCount);
        TestSupport.waitForIo();
        GroupChatMessage voice = dao.loadAll().get(0);
        // An extraInfo of 3 matches the 3000 ms duration counted in whole seconds, and the message
        // starts unprocessed.
        assertEquals(3, voice.getExtraInfo());
        assertFalse(voice.getIsProcessed());

        VoiceMessageView view = (VoiceMessageView) activity.findViewById(R.id.voice_view);
        int x = view.getVisiableRect().centerX();
        int y = view.getVisiableRect().centerY();
        long now = SystemClock.uptimeMillis();
        // A down and an up 100 ms apart at the bubble's centre act as a tap on the voice view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(voice.getContent()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Starting playback marks the row processed in the DAO.
        assertTrue(dao.loadAll().get(0).getIsProcessed());
        // Advancing the looper 4 s, past the 3 s duration, lets the player reach END.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void theTipClosesForGoodAndSettingsClearTheChat() {
        TestSupport.store().addGroupChat(terminalid, null, 3, "hi".getBytes(), System.currentTimeMillis());
        // Fetching before the activity opens fills the DAO, so the message and the tip are on
        // screen at once.
        new GetGroupChatMessage(new AppDefault().getUserkey(), TestSupport.USERID, terminalid).run();
        GroupChatActivity_ activity = open().get();
        assertEquals(1, count(activity));
        View tip = activity.findViewById(R.id.add_grow_up_rl);
        assertTrue(tip.isShown());
        activity.findViewById(R.id.close_iv).performClick();
        assertFalse(tip.isShown());
        // A newly opened chat still hides the tip, so the close is stored rather than held only in
        // the old view.
        assertFalse(open().get().findViewById(R.id.add_grow_up_rl).isShown());

        activity.findViewById(R.id.title_bar_right).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The settings screen is built from the intent the chat started. Its clear button empties
        // both the open chat's list and the DAO.
        Robolectric.buildActivity(SettingsActivity_.class, settings).setup().get().findViewById(R.id.clear_tv).performClick();
        TestSupport.waitForIo();
        assertEquals(0, count(activity));
        assertEquals(0, dao.count());
    }

    @Test
    public void aMutedGroupRaisesNoNotification() {
        ActivityController<SettingsActivity_> settings = Robolectric.buildActivity(SettingsActivity_.class,
                new Intent(app, SettingsActivity_.class).putExtra("terminal", terminals.get(0))).setup();
        // Muting reaches both the local TerminalDefault flag and the store's isdisturb field for
        // this guardian.
        settings.get().findViewById(R.id.mute_sw).performClick();
        TestSupport.waitForIo();
        assertTrue(new TerminalDefault(terminalid).getGroupIsDistrub());
        assertEquals(1, TestSupport.store().guardian(terminalid, TestSupport.USERID).get("isdisturb").getAsInt());
        // The settings screen is torn down before any message arrives.
        settings.pause().stop().destroy();
        for (Terminal terminal : terminals) {
            // One message goes to each watch. After GetPushData fetches them, every watch but the
            // muted one raises a notification, giving the terminal count minus one.
            TestSupport.store().addGroupChat(terminal.terminalid, null, 3, "hi".getBytes(), System.currentTimeMillis());
        }
        new GetPushData().run();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(terminals.size() - 1, shadowOf(notifications).size());
    }
}
