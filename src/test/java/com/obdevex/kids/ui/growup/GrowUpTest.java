package com.obdevex.kids.ui.growup;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obdevex.kids.R;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.LoadTerminalList;
import com.obdevex.kids.network.response.QueryGrowUpResult;
import com.obdevex.kids.ui.publish.GrowUpPublishActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import io.reactivex.Observable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GrowUpTest {
    private final MyApplication app = MyApplication.getInstance();

    private File file(String name, int size) throws Exception {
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

    @Test
    public void aChatPhotoAndAGroupVoicePublishedShowInTheRecord() throws Exception {
        TestSupport.login();
        Terminal terminal = Observable.create(new LoadTerminalList()).blockingFirst().get(0);
        File photo = file("p.jpg", 500);
        GroupChatMessage voice = new GroupChatMessage(null, TestSupport.USERID, terminal.terminalid, true, null, 1000L,
                file("v.amr", 300).getPath(), 2, 0, 4, true);
        app.getDefaultSession().getGroupChatMessageDao().insert(voice);

        Intent intent = new Intent(app, GrowUpPublishActivity_.class).putExtra("terminal", terminal);
        assertTrue(publish(new Intent(intent).putExtra("path", photo.getPath()).putExtra("isImage", 1), "first photo").isFinishing());
        assertEquals(app.getString(R.string.g_published), ShadowToast.getTextOfLatestToast());
        assertTrue(publish(new Intent(intent).putExtra("voiceId", voice.get_id().toString()).putExtra("isImage", 0), "first words").isFinishing());

        GrowUpActivity_ record = Robolectric.buildActivity(GrowUpActivity_.class, intent).setup().get();
        TestSupport.waitForIo();
        ListView list = (ListView) record.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        QueryGrowUpResult.Data newest = (QueryGrowUpResult.Data) list.getAdapter().getItem(0);
        QueryGrowUpResult.Data oldest = (QueryGrowUpResult.Data) list.getAdapter().getItem(1);
        assertEquals("first words", newest.content);
        assertTrue(newest.filelist.endsWith(".amr"));
        assertEquals("first photo", oldest.content);
        String id = oldest.filelist.replaceFirst(".*/file/", "").replace(".jpg", "");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), TestSupport.store().file(id));

        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.voice_view).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.image_sdv).getVisibility());
    }

    @Test
    public void aRefusedRecordKeepsThePublishScreen() throws Exception {
        TestSupport.login();
        Terminal terminal = Observable.create(new LoadTerminalList()).blockingFirst().get(0);
        terminal.terminalid = "not-bound";
        Intent intent = new Intent(app, GrowUpPublishActivity_.class).putExtra("terminal", terminal)
                .putExtra("path", file("p.jpg", 500).getPath()).putExtra("isImage", 1);
        assertFalse(publish(intent, "lost").isFinishing());
        assertEquals(app.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
    }
}
