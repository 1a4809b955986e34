/*
 * Stand-in for the watch vendor's backend service: its HTTP side, on 127.0.0.1:HTTP_PORT.
 *   GET  /d?dn=NAME                     HTTP-DNS: every name is this machine ("127.0.0.1")
 *   POST /serviceapihttp                multipart, header cmd, part eqcjson (JSON), optional file part f
 *   POST /serviceapi                    multipart, header cmd (getuserinfo, updateuserinfo), part j; binary answer:
 *                                       int32 state, int32 json length, json, int64 file length, file
 *   GET  /api/user/getconfig?userid=&userkey=   the watch list as LoadTerminalList2 reads it
 *   GET  /file/ID[.EXT]                 a file kept by the store (uploads)
 *   GET  /store/...                     the store page (the store tab): the seed's goods
 *   GET  /ask/...                       the question package, its pictures and voices (WatchPageApi)
 *   GET  /wechat/NAME                   a plain PNG: the avatar of the WeChat sign-in stand-in
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HttpApi {

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final Store store;
    private final Commands commands;

    private HttpApi(Store store, Commands commands) {
        this.store = store;
        this.commands = commands;
    }

    static HttpServer start(Store store, Commands commands, Executor executor) throws IOException {
        HttpApi api = new HttpApi(store, commands);
        HttpServer server = HttpServer.create(new InetSocketAddress(WatchService.HOST, WatchService.HTTP_PORT), 0);
        server.createContext("/d", exchange -> send(exchange, 200, "text/plain", WatchService.HOST.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/serviceapihttp", api::serviceApiHttp);
        server.createContext("/serviceapi", api::serviceApi);
        server.createContext("/api/user/getconfig", api::getConfig);
        server.createContext("/file/", api::file);
        server.createContext("/store/", api::storePage);
        server.createContext("/ask/", exchange -> WatchPageApi.ask(exchange, store));
        // the WeChat sign-in stand-in's avatar address (TestApplication names it)
        server.createContext("/wechat/", exchange -> HttpApi.send(exchange, 200, "image/png", WatchPageApi.png(exchange.getRequestURI().getPath())));
        server.setExecutor(executor);
        server.start();
        return server;
    }

    private void serviceApiHttp(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = parts(exchange);
        String json = parts.containsKey("eqcjson") ? new String(parts.get("eqcjson"), StandardCharsets.UTF_8) : "{}";
        String cmd = exchange.getRequestHeaders().getFirst("cmd");
        String reply = "uploadfilehttp".equals(cmd) ? commands.upload(parts.get("f"))
                : "uploadgrowupfilehttp".equals(cmd) ? commands.upload(parts.get("f"), "." + Commands.str(Commands.parse(json), "fileextraname"))
                : commands.handle(json);
        send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void serviceApi(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = parts(exchange);
        String cmd = exchange.getRequestHeaders().getFirst("cmd");
        JsonObject request = parts.containsKey("j") ? Commands.parse(new String(parts.get("j"), StandardCharsets.UTF_8)) : null;
        int state = 1;
        byte[] json = new byte[0];
        if (("getuserinfo".equals(cmd) || "updateuserinfo".equals(cmd)) && request != null) {
            try {
                synchronized (store) {
                    if ("getuserinfo".equals(cmd)) {
                        json = Commands.GSON.toJson(commands.userInfo(request)).getBytes(StandardCharsets.UTF_8);
                    } else {
                        commands.updateUserInfo(request);
                    }
                }
                state = 0;
            } catch (Commands.Failure failure) {
                state = failure.code;
            }
        }
        ByteBuffer body = ByteBuffer.allocate(state == 0 ? 16 + json.length : 4);
        body.putInt(state);
        if (state == 0) {
            body.putInt(json.length).put(json).putLong(0);
        }
        send(exchange, 200, "application/octet-stream", body.array());
    }

    private void getConfig(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            JsonObject config;
            synchronized (store) {
                config = commands.config(query.get("userid"), query.get("userkey"));
            }
            send(exchange, 200, "application/json; charset=utf-8", Commands.GSON.toJson(config).getBytes(StandardCharsets.UTF_8));
        } catch (Commands.Failure failure) {
            String reply = Commands.GSON.toJson(Commands.object("code", failure.code, "desc", failure.getMessage()));
            send(exchange, 403, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        byte[] content = store.file(exchange.getRequestURI().getPath().substring("/file/".length()).replaceFirst("\\..*", ""));
        if (content == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", content);
        }
    }

    private void storePage(HttpExchange exchange) throws IOException {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Store</title></head><body><ul>");
        for (JsonObject item : store.products()) {
            page.append("<li>").append(Commands.str(item, "name")).append(" ").append(Commands.str(item, "price")).append("</li>");
        }
        page.append("</ul></body></html>");
        send(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int start = position + delimiter.length;
            int headersEnd = indexOf(body, blankLine, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + blankLine.length);
            if (next < 0) {
                break;
            }
            Matcher name = PART_NAME.matcher(new String(body, start, headersEnd - start, StandardCharsets.UTF_8));
            if (name.find()) {
                // the content ends with the CRLF that comes before the next delimiter
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + blankLine.length, next - 2));
            }
            position = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                values.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        return values;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
