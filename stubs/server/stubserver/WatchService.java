/*
 * Stand-in for the watch vendor's backend service and the watches it commands, for the tests and
 * the start command. It listens on 127.0.0.1 only, on the app's own ports:
 *   11645, 11695  JSON commands (Commands), 4-byte big-endian length frames
 *   11647, 11697  chat files (single chat, family group), same frames
 *   HTTP_PORT     HTTP-DNS, serviceapihttp, serviceapi, getconfig (HttpApi)
 *   80            the care tab's news service and web pages (ContentApi), AMap reverse geocoding (MapApi)
 * On every socket the app may first send the plaintext getkey handshake (Keys); after it, frames
 * are "SECRET" + appid + DES data. A frame in plaintext (the weather request) is answered in
 * plaintext.
 *
 * Tests: WatchService.start() (idempotent; also sets the app's address properties, see
 * pointAppHere) or WatchService.get(), then store(); WatchService.stop().
 * On its own: java -cp <test class path> stubserver.WatchService
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WatchService {

    public static final String HOST = "127.0.0.1";
    public static final int JSON_PORT = 11645;
    public static final int JSON_PORT_NEW = 11695;
    public static final int FILE_PORT = 11647;
    public static final int FILE_PORT_NEW = 11697;
    /** The port of app1.watchservice.example:28081 in the app's getconfig URL; it serves every HTTP call. */
    public static final int HTTP_PORT = 28081;
    public static final String HTTP_URL = "http://" + HOST + ":" + HTTP_PORT;

    private static final int RECEIVE_LIMIT = 10 * 1024 * 1024;
    private static WatchService running;

    private final Store store = new Store();
    private final Keys keys = new Keys();
    private final Commands commands = new Commands(store);
    private final ExecutorService pool = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "watch-service");
        thread.setDaemon(true);
        return thread;
    });
    private final List<ServerSocket> listeners = new ArrayList<>();
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private HttpServer content;

    private WatchService() {
    }

    /** Starts the service with the seed data, or returns the one already running. */
    public static synchronized WatchService start() {
        if (running == null) {
            WatchService service = new WatchService();
            try {
                for (int port : new int[]{JSON_PORT, JSON_PORT_NEW, FILE_PORT, FILE_PORT_NEW}) {
                    service.listen(port);
                }
                service.http = HttpApi.start(service.store, service.commands, service.pool);
                service.content = ContentApi.start(service.store, service.pool);
                MapApi.register(service.content, service.store);
            } catch (IOException e) {
                service.close();
                throw new UncheckedIOException("watch service stand-in cannot start", e);
            }
            running = service;
            pointAppHere();
        }
        return running;
    }

    /**
     * Points the app's fixed addresses at this service: the system properties that DnsUtil,
     * UserInfoService, NetworkClient and CoreService read (host names go through stubs/hosts).
     */
    public static void pointAppHere() {
        System.setProperty("kids.httpdns", HOST + ":" + HTTP_PORT);
        System.setProperty("kids.serviceapi", HOST + ":" + HTTP_PORT);
        System.setProperty("kids.business.url", HTTP_URL);
        System.setProperty("kids.weather.host", HOST);
    }

    /** The running service, started if need be. */
    public static WatchService get() {
        return start();
    }

    /** Stops the service if it runs; the next start begins again from the seed. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    public Store store() {
        return store;
    }

    /** Forgets every session key: the app's next request is told its key expired and shakes hands again. */
    public void forgetKeys() {
        keys.clear();
    }

    private void listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(HOST, port));
        listeners.add(server);
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    connections.add(socket);
                    pool.execute(() -> serve(socket, port));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    /** Reads frames until the app hangs up, answering each. */
    private void serve(Socket socket, int port) {
        boolean json = port == JSON_PORT || port == JSON_PORT_NEW;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            while (true) {
                int length = in.readInt();
                if (length < 0 || length > RECEIVE_LIMIT) {
                    break;
                }
                byte[] frame = new byte[length];
                in.readFully(frame);
                send(out, answer(frame, json, port == FILE_PORT_NEW));
                Commands.Later later = commands.takeLater();
                if (later != null) {
                    pool.execute(() -> follow(socket, out, frame, later));
                }
            }
        } catch (IOException e) {
            // the app hung up, or the service stops
        } finally {
            connections.remove(socket);
            closeQuietly(socket);
        }
    }

    private static void send(DataOutputStream out, byte[] reply) throws IOException {
        if (reply != null) {
            synchronized (out) {
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        }
    }

    /**
     * Checks a command's later reply a few times a second while the app keeps the connection, and
     * sends it, coded as the frame that asked, once there is one.
     */
    private void follow(Socket socket, DataOutputStream out, byte[] frame, Commands.Later later) {
        try {
            while (!socket.isClosed()) {
                String reply = commands.poll(later);
                if (reply != null) {
                    Keys.Session session = Keys.isSecret(frame) ? keys.find(frame) : null;
                    send(out, session == null ? utf8(reply) : session.encrypt(utf8(reply), true));
                    return;
                }
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            // the app hung up, or the service stops
        }
    }

    /** The answer to one frame, or null for a frame that wants none (the ack after a file load). */
    private byte[] answer(byte[] frame, boolean json, boolean group) {
        if (Keys.isSecret(frame)) {
            Keys.Session session = keys.find(frame);
            byte[] plain = session == null ? null : session.decrypt(frame, json);
            if (plain == null) {
                // shorter than 6 bytes: the app drops its key, fetches a new one and sends again
                return new byte[]{0};
            }
            byte[] reply = json ? utf8(commands.handle(new String(plain, StandardCharsets.UTF_8))) : commands.file(plain, group);
            return reply == null ? null : session.encrypt(reply, json);
        }
        if (frame.length > 0 && frame[0] == '{') {
            JsonObject request = Commands.parse(new String(frame, StandardCharsets.UTF_8));
            if (request != null && "getkey".equals(Commands.str(request, "cmd"))) {
                try {
                    return utf8(Commands.GSON.toJson(keys.handshake(request)));
                } catch (GeneralSecurityException | RuntimeException e) {
                    return utf8(Commands.GSON.toJson(Commands.object("code", 1, "desc", "bad public key")));
                }
            }
        }
        return json ? utf8(commands.handle(new String(frame, StandardCharsets.UTF_8))) : commands.file(frame, group);
    }

    private void close() {
        for (ServerSocket server : listeners) {
            closeQuietly(server);
        }
        for (Socket socket : connections) {
            closeQuietly(socket);
        }
        if (http != null) {
            http.stop(0);
        }
        if (content != null) {
            content.stop(0);
        }
        pool.shutdownNow();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws InterruptedException {
        WatchService service = start();
        JsonObject user = service.store.users().get(0);
        System.out.println("Watch service stand-in on " + HOST + ": JSON " + JSON_PORT + "/" + JSON_PORT_NEW
                + ", files " + FILE_PORT + "/" + FILE_PORT_NEW + ", HTTP " + HTTP_URL);
        System.out.println("Seed account: phone " + Commands.str(user, "phone") + " (area code "
                + Commands.str(user, "areacode") + "), password " + Commands.str(user, "password"));
        Thread.currentThread().join();
    }
}
