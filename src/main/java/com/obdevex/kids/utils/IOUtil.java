/*
 * Small I/O helpers: reading a whole file, packing an int into bytes, making a fresh file path
 * under the external "chat" cache, and reading or writing strings over a SecureStringSocketEngine.
 * The socket helpers retry once when the engine reports a key timeout, and otherwise print and
 * swallow errors. closeOnCancel ties a request's timer and socket to its cancellation.
 */
package com.obdevex.kids.utils;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.codec.KeyTimeoutException;
import com.obdevex.kids.network.socket.SecureStringSocketEngine;

import java.io.File;
import java.util.UUID;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;
import okio.BufferedSource;
import okio.Okio;

public class IOUtil {

    /**
     * Returns null if the file cannot be opened or read; the source is closed either way.
     */
    public static byte[] file2Bytes(String path) {
        byte[] result = null;
        try (BufferedSource source = Okio.buffer(Okio.source(new File(path)))) {
            result = source.readByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Big-endian, most significant byte first: e.g. 0x01020304 gives {1, 2, 3, 4}, and -1 gives
     * four 0xFF bytes.
     */
    public static byte[] wrapInt(int value) {
        byte[] data = new byte[4];
        data[0] = (byte) (value >>> 24 & 0xff);
        data[1] = (byte) (value >>> 16 & 0xff);
        data[2] = (byte) (value >>> 8 & 0xff);
        data[3] = (byte) (value & 0xff);
        return data;
    }

    /**
     * A new random UUID on each call picks the directory, so repeated calls with the same name
     * give different paths; path is kept as the last part.
     */
    public static String randomFilePath(String path) {
        final File parent = new File(MyApplication.getInstance().getExternalCacheDir(), "chat");
        File dir = makeDir(parent, UUID.randomUUID().toString());
        return new File(dir, path).getPath();
    }

    // Splits the hex hash of the name into nested two-character directories
    private static File makeDir(File parent, String filename) {
        // Example: hash 0x1a2b3c4d gives "1a/2b/3c/4d". Shorter hex strings give fewer levels,
        // e.g. 0xabc gives "ab/c".
        String dirName = Integer.toHexString(filename.hashCode());
        StringBuilder sb = new StringBuilder(dirName);
        for (int i = 2; i < sb.length(); i += 3)
            sb.insert(i, "/");
        File dir = new File(parent, sb.toString());
        dir.mkdirs();
        return dir;
    }

    /**
     * For a request's emitter: on terminate and on dispose, also one while connecting or waiting
     * for a reply, the timer stops and the socket closes, so a blocking read returns.
     */
    public static Cancellable closeOnCancel(final Disposable timer, final SecureStringSocketEngine engine) {
        return new Cancellable() {
            @Override
            public void cancel() throws Exception {
                timer.dispose();
                engine.disconnect();
            }
        };
    }

    /**
     * Tries the write at most twice. A first KeyTimeoutException loops back once; a second one, or
     * any other exception, is printed and ends the call without telling the caller.
     */
    public static void write(SecureStringSocketEngine engine, String content) {
        boolean try_again = true;
        while (true) {
            try {
                engine.write(content);
                Logger.i(content);
            } catch (KeyTimeoutException e) {
                e.printStackTrace();
                if (try_again) {
                    try_again = false;
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * Same retry rule as write. It returns null when both tries time out or any other error
     * occurs, so callers must treat null as a failed read.
     */
    public static String read(SecureStringSocketEngine engine) {
        String content = null;
        boolean try_again = true;
        while (true) {
            try {
                content = engine.read();
                Logger.i(content);
            } catch (KeyTimeoutException e) {
                e.printStackTrace();
                if (try_again) {
                    try_again = false;
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        return content;
    }
}
