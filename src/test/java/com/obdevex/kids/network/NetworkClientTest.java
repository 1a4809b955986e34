/*
 * Tests NetworkClient against the service behind TestSupport. A refused login stores no user id,
 * while a good one stores the id and marks the app logged in. A voice file sent with
 * sendFileBlocking must come back byte for byte through loadFileBlocking. A login made after the
 * service forgets its issued keys must still succeed.
 */
package com.obdevex.kids.network;

import com.google.gson.JsonObject;
import com.obdevex.kids.TestSupport;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.logic.AuthService;
import com.obdevex.kids.utils.AppDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubserver.Store;
import stubserver.WatchService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    @Test
    public void loginStoresTheUserAndAWrongPasswordIsRefused() {
        assertFalse(new AuthService().eiotAuth(TestSupport.PHONE, "wrong", TestSupport.AREA, false).blockingFirst());
        // A refused login leaves the stored user id null.
        assertEquals(null, new AppDefault().getUserid());
        TestSupport.login();
        assertEquals(TestSupport.USERID, new AppDefault().getUserid());
        assertTrue(MyApplication.getInstance().isLogin);
    }

    @Test
    public void aFileSentIsLoadedBackWithTheSameBytes() throws Exception {
        TestSupport.login();
        AppDefault app = new AppDefault();
        String terminalid = TestSupport.store().watches().get(0).get("terminalid").getAsString();
        // 3000 bytes in the pattern i*7 (wrapping at 256), so truncation or reordering breaks the
        // comparison.
        byte[] voice = new byte[3000];
        for (int i = 0; i < voice.length; i++) {
            voice[i] = (byte) (i * 7);
        }
        File source = new File(MyApplication.getInstance().getCacheDir(), "out.amr");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(voice);
        }
        NetworkClient client = MyApplication.getInstance().getNetworkClient();
        // The request header is built by hand from the current user key, user id, watch and time,
        // as the client expects.
        String header = "{\"userkey\":\"" + app.getUserkey() + "\",\"userid\":\"" + app.getUserid()
                + "\",\"terminalid\":\"" + terminalid + "\",\"time\":" + System.currentTimeMillis() + "}";
        assertTrue(client.sendFileBlocking(header, (byte) 4, source.getPath()));

        // The upload is stored as a chat record on the watch, and that record's id is the msgid
        // used to fetch it back.
        JsonObject sent = TestSupport.store().query(Store.CHAT, terminalid).get(0);
        String load = "{\"userkey\":\"" + app.getUserkey() + "\",\"userid\":\"" + app.getUserid()
                + "\",\"msgid\":\"" + sent.get("id").getAsString() + "\"}";
        File target = new File(MyApplication.getInstance().getCacheDir(), "in.amr");
        // On success loadFileBlocking returns the target path it wrote to.
        assertEquals(target.getPath(), client.loadFileBlocking(load, (byte) 3, (byte) 5, target.getPath()));
        assertArrayEquals(voice, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void anExpiredKeyIsRenewedAndTheRequestSentAgain() {
        TestSupport.login();
        // With every issued key forgotten, the second login's assertTrue passes only if the client
        // renews its key and sends the request again.
        WatchService.get().forgetKeys();
        TestSupport.login();
    }
}
