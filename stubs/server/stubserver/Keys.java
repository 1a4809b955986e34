/*
 * Stand-in for the watch vendor's backend service: the session keys. The getkey handshake hands
 * the app a DES key encrypted with its RSA public key; later frames are "SECRET" + appid + DES
 * data, the way the app's network/codec classes (KeyGenerator, EiotKey, EiotCoder) write them.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class Keys {

    private static final byte[] PREFIX = "SECRET".getBytes(StandardCharsets.US_ASCII);
    /** How long a session key lives; the app asks for a new one 5 minutes before it ends. */
    static final long LIFETIME = 24L * 60 * 60 * 1000;

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    static boolean isSecret(byte[] frame) {
        return frame.length >= PREFIX.length && Arrays.equals(Arrays.copyOf(frame, PREFIX.length), PREFIX);
    }

    /** Answers {"cmd":"getkey","pubkey":Base64 X.509 RSA key}: a new appid and its DES key. */
    JsonObject handshake(JsonObject request) throws GeneralSecurityException {
        byte[] encodedKey = Base64.getMimeDecoder().decode(request.get("pubkey").getAsString());
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
        byte[] raw = new byte[8];
        random.nextBytes(raw);
        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(raw));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), key,
                System.currentTimeMillis() + LIFETIME);
        sessions.put(session.appid, session);

        JsonObject result = new JsonObject();
        result.addProperty("appid", session.appid);
        result.addProperty("secretkey", Base64.getEncoder().encodeToString(rsa.doFinal(key.getEncoded())));
        result.addProperty("expires", session.expires);
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return reply;
    }

    /** The session named in a SECRET frame, or null when its appid is unknown or has expired. */
    Session find(byte[] frame) {
        if (frame.length < PREFIX.length + 4) {
            return null;
        }
        int length = ByteBuffer.wrap(frame, PREFIX.length, 4).getInt();
        if (length < 0 || PREFIX.length + 4 + length > frame.length) {
            return null;
        }
        Session session = sessions.get(new String(frame, PREFIX.length + 4, length, StandardCharsets.UTF_8));
        return session == null || session.expires < System.currentTimeMillis() ? null : session;
    }

    /** Forgets every key, so the app's next request is told its key has expired. */
    void clear() {
        sessions.clear();
    }

    static final class Session {
        final String appid;
        final SecretKey key;
        final long expires;

        Session(String appid, SecretKey key, long expires) {
            this.appid = appid;
            this.key = key;
            this.expires = expires;
        }

        /**
         * The app encrypts with DES/CBC/PKCS5Padding, IV = the key bytes; on the JSON ports the
         * ciphertext is Base64 with line breaks. Returns null when it does not decrypt.
         */
        byte[] decrypt(byte[] frame, boolean base64) {
            int start = PREFIX.length + 4 + appid.getBytes(StandardCharsets.UTF_8).length;
            byte[] data = Arrays.copyOfRange(frame, start, frame.length);
            try {
                if (base64) {
                    data = Base64.getMimeDecoder().decode(data);
                }
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(key.getEncoded()));
                return cipher.doFinal(data);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return null;
            }
        }

        /** The app decrypts replies with Cipher "DES", which is DES/ECB/PKCS5Padding. */
        byte[] encrypt(byte[] plain, boolean base64) {
            try {
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                byte[] data = cipher.doFinal(plain);
                if (base64) {
                    data = Base64.getEncoder().encode(data);
                }
                byte[] frame = Arrays.copyOf(PREFIX, PREFIX.length + data.length);
                System.arraycopy(data, 0, frame, PREFIX.length, data.length);
                return frame;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
