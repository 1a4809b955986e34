/*
 * Stand-in for the care tab's outside services, on 127.0.0.1:80 (the app names them by host only;
 * stubs/hosts points those hosts here):
 *   POST /service/auth/login/2.0/APPID?token=      news service sign-in (jaltalor SDK): the SDK user id
 *   GET  /sdk/service/channel/allToappidV2/UID/APPID?token=             the news channels
 *   GET  /sdk/service/news/channelNews/2.0/APPID/UID/CHANNEL/T/OP?token= a page of a channel's news,
 *        newest first: op 0 the newest page with the channel's banners, op 1 the page after cursor t
 *   GET  /eqchtml/GrowupHtml/NAME.html  the study, game and welfare pages: links to pages below
 *   GET  /care/page/ID.html             a news item's or a link's page;  /care/img/AARRGGBB.png a solid picture
 *   GET  /care/app.apk                  the newest app version's file
 * and the watch service commands querywelfaretchandler (the welfare popup item) and getnewapp.
 * Content comes from seed.json: "news" and "care".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

final class ContentApi {

    static final int PORT = 80;
    static final String URL = "http://content-service.example";

    private final Store store;

    private ContentApi(Store store) {
        this.store = store;
    }

    static HttpServer start(Store store, Executor executor) throws IOException {
        ContentApi api = new ContentApi(store);
        HttpServer server = HttpServer.create(new InetSocketAddress(WatchService.HOST, PORT), 0);
        server.createContext("/", api::serve);
        server.setExecutor(executor);
        server.start();
        return server;
    }

    static void commands(Map<String, Commands.Handler> handlers, Store store) {
        handlers.put("querywelfaretchandler", r -> {
            JsonObject welfare = care(store).getAsJsonObject("welfare").deepCopy();
            welfare.addProperty("htmlurl", page(Commands.str(welfare, "page")));
            return welfare;
        });
        handlers.put("getnewapp", r -> {
            JsonObject app = care(store).getAsJsonObject("newapp").deepCopy();
            if (Integer.parseInt(Commands.str(app, "ver")) <= Integer.parseInt(Commands.str(r, "ver"))) {
                throw new Commands.Failure(2, "no newer version");
            }
            app.addProperty("url", URL + "/care/app.apk");
            app.addProperty("size", String.valueOf(apk(app).length));
            return app;
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/");
        Map<String, String> query = HttpApi.query(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = HttpApi.query(new String(HttpApi.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        JsonObject json = null;
        byte[] body = null;
        String type = "text/html; charset=utf-8";
        synchronized (store) {
            JsonObject care = care(store);
            if (path.startsWith("/service/auth/login/2.0/")) {
                json = signIn(care, parts[4], query.get("token"), form.get("appUid"), form.get("imei"));
            } else if (path.startsWith("/sdk/service/channel/allToappidV2/") && parts.length == 6) {
                json = known(care, parts[5], query.get("token"))
                        ? reply(Commands.object(), "channel", care.getAsJsonArray("channels")) : refused();
            } else if (path.startsWith("/sdk/service/news/channelNews/2.0/") && parts.length == 10) {
                json = known(care, parts[5], query.get("token")) ? news(care, parts[7], parts[8], parts[9]) : refused();
            } else if (path.startsWith("/eqchtml/GrowupHtml/") && care.getAsJsonObject("pages").has(parts[2])) {
                JsonObject page = care.getAsJsonObject("pages").getAsJsonObject(parts[2]);
                StringBuilder html = new StringBuilder("<h1>" + Commands.str(page, "title") + "</h1>");
                for (JsonObject link : list(page.getAsJsonArray("links"))) {
                    String href = page(Commands.str(link, "page")) + (link.has("fxurl") ? "?fxurl=1" : "");
                    html.append("<p><a href=\"").append(href).append("\" onclick=\"android.changeTitle('")
                            .append(Commands.str(link, "title")).append("')\">").append(Commands.str(link, "title")).append("</a></p>");
                }
                body = html(html.toString());
            } else if (path.startsWith("/care/page/") && path.endsWith(".html")) {
                JsonObject item = find(care, path.substring("/care/page/".length(), path.length() - ".html".length()));
                body = item == null ? null : html("<h1>" + Commands.str(item, "title") + "</h1><p>"
                        + (item.has("summary") ? Commands.str(item, "summary") : "") + "</p>");
            } else if (path.matches("/care/img/[0-9A-Fa-f]{8}\\.png")) {
                body = png(parts[2].substring(0, 8));
                type = "image/png";
            } else if (path.equals("/care/app.apk")) {
                body = apk(care.getAsJsonObject("newapp"));
                type = "application/vnd.android.package-archive";
            }
        }
        if (json != null) {
            HttpApi.send(exchange, 200, "application/json; charset=utf-8", Commands.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        } else if (body != null) {
            HttpApi.send(exchange, 200, type, body);
        } else {
            HttpApi.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The SDK signs each request with md5(...) + time; the app id must be the seeded one. */
    private static boolean known(JsonObject care, String appId, String token) {
        return Commands.str(care, "appid").equals(appId) && token != null && token.matches("[0-9a-f]{32}[0-9]+");
    }

    private static JsonObject signIn(JsonObject care, String appId, String token, String appUid, String imei) {
        if (!known(care, appId, token)) {
            return refused();
        }
        String user = appUid != null && !appUid.isEmpty() ? appUid : imei;
        return reply(Commands.object(), "id", "j" + user, "token", UUID.randomUUID().toString().replace("-", ""),
                "url", URL + "/", "pushUrl", "", "channelUrl", "", "newsUrl", "");
    }

    /** A page of the channel's news, newest first; t is an item's time in milliseconds. */
    private JsonObject news(JsonObject care, String channel, String t, String op) {
        if (!hasChannel(care, channel)) {
            return refused();
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject news : list(store.section("news").getAsJsonArray())) {
            long cursor = millis(Commands.str(news, "time"));
            if (channel.equals(Commands.str(news, "channel")) && ("0".equals(op) || cursor < Long.parseLong(t))) {
                JsonObject item = Commands.object("id", Commands.str(news, "id"), "title", Commands.str(news, "title"),
                        "source", Commands.str(news, "source"), "time", Commands.str(news, "time"), "t", String.valueOf(cursor),
                        "detailUrl", page(Commands.str(news, "id")), "shareUrl", page(Commands.str(news, "id")));
                JsonArray images = new JsonArray();
                for (JsonElement colour : news.getAsJsonArray("images")) {
                    String url = URL + "/care/img/" + colour.getAsString().substring(1) + ".png";
                    images.add(Commands.object("simage", url, "limage", url));
                }
                item.add("image", images);
                items.add(item);
            }
        }
        items.sort((a, b) -> Long.compare(Long.parseLong(Commands.str(b, "t")), Long.parseLong(Commands.str(a, "t"))));
        JsonArray page = new JsonArray();
        items.stream().limit(care.get("pagesize").getAsInt()).forEach(page::add);
        JsonArray banners = new JsonArray();
        for (JsonObject banner : list(care.getAsJsonArray("banners"))) {
            if ("0".equals(op) && channel.equals(Commands.str(banner, "channel"))) {
                banners.add(Commands.object("id", Commands.str(banner, "id"), "title", Commands.str(banner, "title"),
                        "image", URL + "/care/img/" + Commands.str(banner, "image").substring(1) + ".png",
                        "detailUrl", page(Commands.str(banner, "id")), "shareUrl", page(Commands.str(banner, "id"))));
            }
        }
        return reply(Commands.object(), "news", page, "banner", banners);
    }

    private static boolean hasChannel(JsonObject care, String code) {
        for (JsonObject channel : list(care.getAsJsonArray("channels"))) {
            if (code.equals(Commands.str(channel, "code"))) {
                return true;
            }
        }
        return false;
    }

    /** The news item, banner or page link whose id (or page) this is. */
    private JsonObject find(JsonObject care, String id) {
        List<JsonObject> candidates = list(store.section("news").getAsJsonArray());
        candidates.addAll(list(care.getAsJsonArray("banners")));
        for (Map.Entry<String, JsonElement> page : care.getAsJsonObject("pages").entrySet()) {
            candidates.addAll(list(page.getValue().getAsJsonObject().getAsJsonArray("links")));
        }
        for (JsonObject candidate : candidates) {
            if (id.equals(Commands.str(candidate, "id")) || id.equals(Commands.str(candidate, "page"))) {
                return candidate;
            }
        }
        return null;
    }

    private static JsonObject care(Store store) {
        return store.section("care").getAsJsonObject();
    }

    /** {"status":"true","message":"OK","result":{pairs}}; values are JSON or text. */
    private static JsonObject reply(JsonObject result, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            result.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : new JsonPrimitive(value.toString()));
        }
        JsonObject reply = Commands.object("status", "true", "message", "OK");
        reply.add("result", result);
        return reply;
    }

    private static JsonObject refused() {
        return Commands.object("status", "false", "message", "token check failed");
    }

    static String page(String id) {
        return URL + "/care/page/" + id + ".html";
    }

    private static byte[] html(String content) {
        return ("<html><head><meta charset=\"utf-8\"></head><body>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] png(String argb) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new Color((int) Long.parseLong(argb, 16), true));
        graphics.fillRect(0, 0, 64, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The update's file: its bytes name the version (an installer would reject it, which the offer does not check). */
    private static byte[] apk(JsonObject app) {
        return ("app " + Commands.str(app, "ver")).getBytes(StandardCharsets.UTF_8);
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : array) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }
}
