/*
 * Single entry point to the backend, either over encrypted socket engines or over HTTP through
 * OkHttp. JSON requests go through socketBlockingRequestImpl, binary downloads through
 * loadFileImpl and uploads through sendFileBlockingImpl. Each of these opens a fresh engine,
 * connects, writes one request and reads one reply; it retries once after a KeyTimeoutException
 * and gives up on any other exception. Failures come back as null or false rather than being
 * thrown. The plain and New variants differ only in port, and every method except the getters and
 * the Observable factories blocks the calling thread.
 */
package com.obdevex.kids.network;

import android.content.Context;

import com.obdevex.kids.network.codec.CoderFactory;
import com.obdevex.kids.network.codec.KeyTimeoutException;
import com.obdevex.kids.network.request.HttpParams;
import com.obdevex.kids.network.socket.SecureBinarySocketEngine;
import com.obdevex.kids.network.socket.SecureStringSocketEngine;
import com.obdevex.kids.utils.BitmapUtil;
import com.obdevex.kids.utils.IOUtil;
import com.obdevex.kids.utils.Logger;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkClient {

    private static final String HOST = "app.watchservice.example";

    private final OkHttpClient okHttpClient;
    private final CoderFactory coderFactory;
    private final Gson gson;

    /**
     * Shared pool of eight threads, exposed as an RxJava Scheduler for callers; nothing in this
     * class submits work to it.
     */
    public static final ExecutorService ioExecutor = Executors.newFixedThreadPool(8);
    public static final Scheduler scheduler = Schedulers.from(ioExecutor);
    /**
     * Content type given to every uploaded file part in http.
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    public NetworkClient(Context context) {
        String cachePath = context.getCacheDir().getAbsolutePath();
        okHttpClient = new OkHttpClient.Builder().
                build();
        // The coder factory gets the cache directory path and is shared by every socket engine
        // this client creates.
        coderFactory = new CoderFactory(cachePath);
        gson = new Gson();
    }

    public OkHttpClient okHttpClient() {
        return okHttpClient;
    }

    public CoderFactory getCoderFactory() {
        return coderFactory;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Cold Observable: the blocking request runs on whichever thread subscribes, once per
     * subscription. A null result, which covers connection, key-timeout and parse failures,
     * becomes a NetworkException. If the subscriber disposed during the request, nothing is
     * emitted.
     */
    public <T> Observable<T> socketRequest(final Class<T> clazz, final Object requestParam) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<T> e) throws Exception {
                T t = socketBlockingRequest(clazz, requestParam);
                if (!e.isDisposed()) {
                    if (t == null) {
                        e.onError(new NetworkException());
                    } else {
                        e.onNext(t);
                        e.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Targets port 11645 and returns null on any failure.
     */
    public <T> T socketBlockingRequest(Class<T> clazz, Object requestParam) {
        return socketBlockingRequestImpl(clazz, requestParam, 11645);
    }

    /**
     * Same as socketRequest, but goes through socketBlockingRequestNew on port 11695.
     */
    public <T> Observable<T> socketRequestNew(final Class<T> clazz, final Object requestParam) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<T> e) throws Exception {
                T t = socketBlockingRequestNew(clazz, requestParam);
                if (!e.isDisposed()) {
                    if (t == null) {
                        e.onError(new NetworkException());
                    } else {
                        e.onNext(t);
                        e.onComplete();
                    }
                }
            }
        });
    }

    public <T> T socketBlockingRequestNew(Class<T> clazz, Object requestParam) {
        return socketBlockingRequestImpl(clazz, requestParam, 11695);
    }

    /**
     * Serializes requestParam to JSON with Gson, sends it as one string and parses the single
     * reply into clazz. The loop runs at most twice. The first KeyTimeoutException disconnects and
     * loops back to reconnect the same engine; a second one, or any other exception, exits with
     * result still null.
     */
    private <T> T socketBlockingRequestImpl(Class<T> clazz, Object requestParam, int port) {
        String param = gson.toJson(requestParam);
        SecureStringSocketEngine engine = new SecureStringSocketEngine(HOST, port, coderFactory);
        boolean retry = true;
        T result = null;
        try {
            while (true) {
                try {
                    engine.connect();
                    engine.write(param);
                    Logger.i(param);
                    String resultStr = engine.read();
                    Logger.i(resultStr);
                    // A reply that Gson parses to null, such as an empty string, also makes the
                    // method return null.
                    result = gson.fromJson(resultStr, clazz);
                    break;
                } catch (KeyTimeoutException e) {
                    e.printStackTrace();
                    // 密钥超时时断开并重试一次
                    if (retry) {
                        retry = false;
                        engine.disconnect();
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        } finally {
            // Runs on every exit path, so the engine is closed after success too, even if the
            // retry branch already disconnected it.
            engine.disconnect();
        }
        return result;
    }

    /**
     * The request is the cmd byte followed by the param bytes. The reply counts only if its first
     * byte echoes cmd. Then ack, unless it is -1, is sent back with the same param. The rest of
     * the reply is written to the file filename, or returned as a string if that is null.
     * Returns the path, the string or null.
     */
    private String loadFileImpl(String param, byte cmd, byte ack, int port, String filename) {
        SecureBinarySocketEngine engine = new SecureBinarySocketEngine(HOST, port, coderFactory);
        // Uses the platform default charset; with param "ab" and cmd 3, the request is {3, 'a',
        // 'b'}.
        byte[] paramBytes = param.getBytes();
        byte[] request = new byte[1 + paramBytes.length];
        request[0] = cmd;
        System.arraycopy(paramBytes, 0, request, 1, paramBytes.length);
        boolean retry = true;
        String result = null;
        try {
            while (true) {
                try {
                    engine.connect();
                    engine.write(request);
                    byte[] response = engine.read();
                    // If the reply's first byte differs from cmd, result stays null and the loop
                    // ends without a retry. An empty reply throws on this index and is handled by
                    // the generic catch.
                    if (response[0] == cmd) {
                        if (ack != -1) {
                            // The ack reuses the request buffer and overwrites only its first
                            // byte, so the same param bytes follow it.
                            request[0] = ack;
                            engine.write(request);
                        }
                        if (filename != null) {
                            // 保存数据到文件
                            try (FileOutputStream fileOutputStream = new FileOutputStream(filename)) {
                                // Skips the echoed command byte; any existing file at filename is
                                // overwritten.
                                fileOutputStream.write(response, 1, response.length - 1);
                                fileOutputStream.flush();
                            }
                            result = filename;
                        } else {
                            // 从Socket直接读取字符串数据
                            result = new String(response, 1, response.length - 1);
                        }
                    }
                    break;
                } catch (KeyTimeoutException e) {
                    e.printStackTrace();
                    if (retry) {
                        retry = false;
                        engine.disconnect();
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        } finally {
            engine.disconnect();
        }
        return result;
    }

    public String loadFileBlocking(String param, byte cmd, byte ack, String filename) {
        // Port 11647 variant; loadFileBlockingNew uses 11697 instead.
        return loadFileImpl(param, cmd, ack, 11647, filename);
    }

    public String loadFileBlockingNew(String param, byte cmd, byte ack, String filename) {
        return loadFileImpl(param, cmd, ack, 11697, filename);
    }

    public boolean sendFileBlocking(String param, byte cmd, String filename) {
        // Reads the whole file into memory first; if IOUtil.file2Bytes returns null, the result is
        // false and no connection is opened.
        byte[] bytes = IOUtil.file2Bytes(filename);
        return bytes != null && sendFileBlockingImpl(param, cmd, bytes, 11647);
    }

    public boolean sendFileBlockingNew(String param, byte cmd, String filename) {
        byte[] bytes = IOUtil.file2Bytes(filename);
        return bytes != null && sendFileBlockingImpl(param, cmd, bytes, 11697);
    }

    /**
     * Overload that uploads bytes already in memory on port 11697; bytes must be non-null.
     */
    public boolean sendFileBlockingNew(String param, byte cmd, byte[] bytes) {
        return sendFileBlockingImpl(param, cmd, bytes, 11697);
    }

    /**
     * Frame layout is the command byte, a 4-byte length from IOUtil.wrapInt, the param bytes, then
     * the file bytes. For param "ab" and a 3-byte file, the request is 10 bytes long, with the
     * param at offset 5 and the file at offset 7.
     */
    private boolean sendFileBlockingImpl(String param, byte cmd, byte[] file, int port) {
        SecureBinarySocketEngine engine = new SecureBinarySocketEngine(HOST, port, coderFactory);
        byte[] paramBytes = param.getBytes();
        byte[] request = new byte[1 + paramBytes.length + file.length + 4];

        request[0] = cmd;
        System.arraycopy(IOUtil.wrapInt(paramBytes.length), 0, request, 1, 4);
        System.arraycopy(paramBytes, 0, request, 1 + 4, paramBytes.length);
        System.arraycopy(file, 0, request, 1 + 4 + paramBytes.length, file.length);

        boolean success = false;
        boolean retry = true;
        try {
            while (true) {
                try {
                    engine.connect();
                    engine.write(request);
                    byte[] response = engine.read();

                    // Success means the reply echoes the command byte; command 8 is also accepted
                    // when the reply starts with 4. Any other reply gives false without a retry.
                    if (cmd == 8 && response[0] == 0x04) {
                        success = true;
                    } else if (response[0] == cmd) {
                        success = true;
                    }
                    break;
                } catch (KeyTimeoutException e) {
                    e.printStackTrace();
                    if (retry) {
                        retry = false;
                        engine.disconnect();
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        } finally {
            engine.disconnect();
        }
        return success;
    }

    public <T> T http(HttpParams params, File file, boolean compress, Class<T> clazz) {
        // The base URL can be overridden by the kids.business.url system property; the request
        // always posts to its /serviceapihttp path.
        Request.Builder builder = new Request.Builder().url(System.getProperty("kids.business.url", "https://business.watchservice.example") + "/serviceapihttp");
        // params.cmd() travels in a header, while the whole params object is sent as JSON in the
        // eqcjson form field.
        builder.addHeader("cmd", params.cmd());
        String param = gson.toJson(params);
        Logger.i(param);
        MultipartBody.Builder body = new MultipartBody.Builder()
                .addFormDataPart("eqcjson", param);
        if (file != null) {
            // With compress set, the file is sent as the bytes BitmapUtil.compress returns; if
            // that is null, the request goes out with no file part. In both branches the part is
            // named f and given the fixed file name 123.
            if (compress) {
                byte[] bytes = BitmapUtil.compress(file.getPath());
                if (bytes != null) {
                    body.addFormDataPart("f", "123", RequestBody.create(MEDIA_TYPE, bytes));
                }
            } else {
                body.addFormDataPart("f", "123", RequestBody.create(MEDIA_TYPE, file));
            }
        }
        builder.post(body.build());

        T result = null;
        try {
            Response response = okHttpClient.newCall(builder.build()).execute();
            // A non-2xx status, or any exception including a JSON parse failure, returns null.
            if (response.isSuccessful()) {
                String resultStr = response.body().string();
                Logger.i(resultStr);
                result = gson.fromJson(resultStr, clazz);
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
