/*
 * Tests publishing to a watch's grow-up record. A photo file and a watch voice message picked in
 * the group chat are each published. The record screen must then list both, newest first, with the
 * store holding the same bytes. The second test checks that a refused publish leaves the screen
 * open. publish() fills the text, taps publish and waits for I/O, so callers can check isFinishing
 * at once.
 */
package com.obdevex.kids.ui.growup;

import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.GetGroupChatMessage;
import com.obdevex.kids.logic.LoadTerminalList;
import com.obdevex.kids.network.response.QueryGrowUpResult;
import com.obdevex.kids.ui.groupchat.GroupChatActivity_;
import com.obdevex.kids.ui.publish.GrowUpPublishActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.view.chat.VoiceMessageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrowUpTest {
    private final MyApplication app = MyApplication.getInstance();

    private File file(String name, int size) throws Exception {
        // The first byte is the size cast to a byte, so files of different sizes differ in
        // content; 500 becomes -12.
        byte[] bytes = new byte[size];
        bytes[0] = (byte) size;
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private GrowUpPublishActivity_ publish(Intent intent, String words) {
        GrowUpPublishActivity_ activity = Robolectric.buildActivity(GrowUpPublishActivity_.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.content_et)).setText(words);
        activity.findViewById(R.id.publish_tv).performClick();
        TestSupport.waitForIo();
        return activity;
    }

    /** A long press on a watch's voice in the group chat offers to add it to the grow-up record. */
    private Intent addFromGroupChat(Terminal terminal) {
        // Seeds the two-byte voice {7, 7} in the store and fetches it into the DAO before the chat
        // opens, so its bubble is on screen.
        TestSupport.store().addGroupChat(terminal.terminalid, null, 1, new byte[]{7, 7}, System.currentTimeMillis());
        new GetGroupChatMessage(new AppDefault().getUserkey(), TestSupport.USERID, terminal.terminalid).run();
        GroupChatActivity_ chat = Robolectric.buildActivity(GroupChatActivity_.class,
                new Intent(app, GroupChatActivity_.class).putExtra("terminal", terminal)).setup().get();
        TestSupport.waitForIo();
        VoiceMessageView voice = (VoiceMessageView) chat.findViewById(R.id.voice_view);
        Rect bubble = voice.getVisiableRect();
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bubble.centerX(), bubble.centerY(), 0));
        // The down event has no matching up, and the looper advances 600 ms; the popup that
        // results has an add item that starts the publish screen.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.add_tv).performClick();
        // The intent the chat started becomes the publish screen's intent, carrying the chosen
        // voice.
        return shadowOf(chat).getNextStartedActivity();
    }

    @Test
    public void aChatPhotoAndAGroupVoicePublishedShowInTheRecord() throws Exception {
        TestSupport.login();
        Terminal terminal = Observable.create(new LoadTerminalList()).blockingFirst().get(0);
        File photo = file("p.jpg", 500);
        Intent intent = new Intent(app, GrowUpPublishActivity_.class).putExtra("terminal", terminal);
        // The photo path and isImage flag go on a copy of the base intent, so the untouched base
        // can open the record screen later.
        assertTrue(publish(new Intent(intent).putExtra("path", photo.getPath()).putExtra("isImage", 1), "first photo").isFinishing());
        assertEquals(app.getString(R.string.g_published), ShadowToast.getTextOfLatestToast());
        assertTrue(publish(addFromGroupChat(terminal), "first words").isFinishing());

        GrowUpActivity_ record = Robolectric.buildActivity(GrowUpActivity_.class, intent).setup().get();
        TestSupport.waitForIo();
        ListView list = (ListView) record.findViewById(R.id.list_view);
        // Items come newest first, so index 0 is the voice published second and index 1 the photo.
        assertEquals(2, list.getAdapter().getCount());
        QueryGrowUpResult.Data newest = (QueryGrowUpResult.Data) list.getAdapter().getItem(0);
        QueryGrowUpResult.Data oldest = (QueryGrowUpResult.Data) list.getAdapter().getItem(1);
        assertEquals("first words", newest.content);
        // The regex keeps the id between /file/ and the .amr suffix of the file URL, and the store
        // must hold the original two bytes under it. The photo check does the same with .jpg.
        assertArrayEquals(new byte[]{7, 7}, TestSupport.store().file(newest.filelist.replaceFirst(".*/file/(.*)\\.amr", "$1")));
        assertEquals("first photo", oldest.content);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), TestSupport.store().file(oldest.filelist.replaceFirst(".*/file/(.*)\\.jpg", "$1")));

        // A voice entry's row shows the voice view and hides the image view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.voice_view).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.image_sdv).getVisibility());
    }

    @Test
    public void aRefusedRecordKeepsThePublishScreen() throws Exception {
        TestSupport.login();
        Terminal terminal = Observable.create(new LoadTerminalList()).blockingFirst().get(0);
        // No watch in the store has this id, so the publish is refused: the screen stays open and
        // shows the try-again toast.
        terminal.terminalid = "not-bound";
        Intent intent = new Intent(app, GrowUpPublishActivity_.class).putExtra("terminal", terminal)
                .putExtra("path", file("p.jpg", 500).getPath()).putExtra("isImage", 1);
        assertFalse(publish(intent, "lost").isFinishing());
        assertEquals(app.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
    }
}
