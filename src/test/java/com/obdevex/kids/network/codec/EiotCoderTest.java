/*
 * Checks EiotCoder's framing and how the socket engine uses it. A DES key is first obtained as the
 * handshake delivers it, through RSACoder. Requests must encode as a prefix, a length-prefixed app
 * id and Base64 of DES/CBC. Replies decode from the prefix plus Base64 of plain DES, and pass
 * through unchanged when unprefixed. A one-byte reply must raise KeyTimeoutException and mark the
 * key timed out. A write after a refused handshake must fail rather than go out.
 */
package com.obdevex.kids.network.codec;

import android.util.Base64;

import com.obdevex.kids.network.socket.SecureStringSocketEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class EiotCoderTest {
    /**
     * Eight ASCII bytes, the key length DESKeySpec requires.
     */
    private static final byte[] DES_KEY = "k3y!dEs8".getBytes(StandardCharsets.US_ASCII);

    /**
     * The DES key as the handshake delivers it: encrypted by the server with the app's public key,
     * decrypted with RSACoder.
     */
    private EiotKey handshakeKey() throws Exception {
        // Each call makes a fresh RSA pair. Encrypting with its public key plays the server's part
        // of the handshake.
        KeyPair keyPair = RSACoder.initKey();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
        byte[] secret = RSACoder.decryptByPrivateKey(rsa.doFinal(DES_KEY), keyPair.getPrivate().getEncoded());
        assertArrayEquals(DES_KEY, secret);
        // The key is given a file path in the app's cache directory.
        File keyFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "KEY");
        // Expiry is set one hour (3600000 ms) ahead, so the key is valid for the whole test.
        return new EiotKey().setAppid("app-1").setExpires(System.currentTimeMillis() + 3600000)
                .setSecretKey(secret).setFilePath(keyFile.getPath());
    }

    @Test
    public void requestsAndRepliesRoundTripWithTheHandshakeKey() throws Exception {
        EiotCoder coder = new EiotCoder(handshakeKey());
        byte[] json = "{\"cmd\":\"login\",\"user\":\"13800000000\"}".getBytes(StandardCharsets.UTF_8);

        // request: "SECRET" + length-prefixed appid + Base64 of DES/CBC with the key as IV
        byte[] request = coder.encode(json, true);
        assertEquals("SECRET", new String(request, 0, 6, StandardCharsets.US_ASCII));
        // The app id's length sits at index 9, just before the 5 id bytes at 10 to 14, so the
        // encrypted body starts at index 15.
        assertEquals(5, request[9]);
        assertEquals("app-1", new String(request, 10, 5, StandardCharsets.US_ASCII));
        // the IV is the key as the key factory gives it back (with DES parity bits set)
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY));
        Cipher cbc = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The IV is the key's own encoded bytes, parity-adjusted, which is why the bytes come from
        // the key factory rather than DES_KEY.
        cbc.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(secretKey.getEncoded()));
        byte[] body = Arrays.copyOfRange(request, 15, request.length);
        assertArrayEquals(json, cbc.doFinal(Base64.decode(body, Base64.DEFAULT)));

        // reply: "SECRET" + Base64 of plain DES
        Cipher des = Cipher.getInstance("DES");
        des.init(Cipher.ENCRYPT_MODE, secretKey);
        // The reply is the prefix followed by Base64 of the plain DES ciphertext.
        byte[] reply = concat("SECRET".getBytes(StandardCharsets.US_ASCII), Base64.encode(des.doFinal(json), Base64.DEFAULT));
        assertArrayEquals(json, coder.decode(reply, true));
        // a reply without the prefix is plain text
        assertArrayEquals(json, coder.decode(json, true));
    }

    @Test
    public void aShortReplyExpiresTheKey() throws Exception {
        EiotKey key = handshakeKey();
        try {
            // One byte is shorter than the six-byte prefix, which must expire the key rather than
            // be read as text.
            new EiotCoder(key).decode(new byte[]{1}, true);
            fail();
        } catch (KeyTimeoutException expected) {
            assertTrue(key.isTimeout());
        }
    }

    @Test
    public void aRefusedHandshakeSendsNoRequestInPlainText() throws Exception {
        // Port 0 takes a free port on the loopback address, with a backlog of one connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // Reads and discards the client's length-prefixed handshake frame.
                    in.readFully(new byte[in.readInt()]);
                    byte[] refusal = "{\"code\":1,\"desc\":\"bad public key\"}".getBytes(StandardCharsets.UTF_8);
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    // Replies in the same length-prefixed framing with a non-zero code.
                    out.writeInt(refusal.length);
                    out.write(refusal);
                    // Blocks for the client's next frame. If the app hangs up, the read throws and
                    // the thread ends.
                    in.readInt();
                } catch (IOException e) {
                    // the app hung up
                }
            }).start();
            File cacheDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "refused");
            cacheDir.mkdirs();
            // CoderFactory gets its own subdirectory of the cache.
            SecureStringSocketEngine engine = new SecureStringSocketEngine("127.0.0.1", server.getLocalPort(),
                    new CoderFactory(cacheDir.getPath()));
            try {
                // Either the connect or the write must throw IOException. If both return, the
                // request got past the refusal and fail is reached.
                engine.connect();
                engine.write("{\"cmd\":\"login\",\"password\":\"123456\"}");
                fail();
            } catch (IOException expected) {
            } finally {
                // Disconnecting in finally closes the socket, so the server thread's pending read
                // ends.
                engine.disconnect();
            }
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf zero-fills the tail to the total length, and b is then copied in after a.
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
