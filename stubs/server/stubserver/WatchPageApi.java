/*
 * Stand-in for the watch vendor's backend service: what the watch page's screens read besides the
 * watch's state. The picture cards for sale (a watch's "products" with their "pics"; a card goes
 * to the watch when it is free or bought), the question package of the Q&A screen (a zip built
 * from the seed's "ask" questions, served with its pictures and voices over HTTP) and clearing a
 * watch's praise blackboard (its stars are ChatCommands').
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static stubserver.Commands.object;
import static stubserver.Commands.str;

final class WatchPageApi {

    private static final String ASK_URL = WatchService.HTTP_URL + "/ask/";

    private WatchPageApi() {
    }

    static void register(Commands commands, Store store) {
        commands.handlers.put("productpicpayquery", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement pic : card(commands.watch(r), str(r, "productpayid")).getAsJsonArray("pics")) {
                JsonObject p = pic.getAsJsonObject();
                list.add(object("picname", str(p, "picname"), "picurl", ASK_URL + "picture/" + str(p, "file"),
                        "productpicpayid", str(r, "productpayid") + "/" + str(p, "file")));
            }
            return list;
        });
        commands.handlers.put("productpicpaydown", r -> {
            JsonObject watch = commands.watch(r);
            JsonObject card = card(watch, str(r, "productpayid"));
            if (!"1".equals(str(card, "iffree")) && !"1".equals(str(card, "ifbuy"))) {
                throw new Commands.Failure(7, "this card is not bought");
            }
            store.save("cardsent", str(watch, "terminalid"), object("productpayid", str(r, "productpayid"), "orderid", str(r, "orderid")));
            return null;
        });
        commands.handlers.put("productpaygeturl", r -> {
            for (JsonObject watch : store.watches()) {
                for (JsonElement product : watch.getAsJsonArray("products")) {
                    if (str(product.getAsJsonObject(), "productname").equals(str(r, "producttype"))) {
                        return product.getAsJsonObject().get("producturl");
                    }
                }
            }
            throw new Commands.Failure(5, "no such product type");
        });
        commands.handlers.put("askversion", r -> {
            commands.user(r);
            String version = str(ask(store), "version");
            return object("askversion", version, "zipurl", ASK_URL + "ask_" + version + ".zip",
                    "zippictureurl", ASK_URL + "picture/", "zipvoiceurl", ASK_URL + "voice/");
        });
        // type 1 hides the blackboard, 2 deletes it: either way it starts again empty
        commands.handlers.put("deleteaskuserterminal", r -> {
            for (JsonObject board : store.query(ChatCommands.ASK, str(commands.watch(r), "terminalid"))) {
                store.delete(ChatCommands.ASK, str(board, "id"));
            }
            return null;
        });
    }

    /** GET /ask/ask_VERSION.zip, /ask/picture/NAME (a plain PNG), /ask/voice/NAME (a silent MP3). */
    static void ask(HttpExchange exchange, Store store) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/ask/".length());
        JsonObject ask = ask(store);
        if (name.equals("ask_" + str(ask, "version") + ".zip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> category : ask.getAsJsonObject("questions").entrySet()) {
                    for (JsonElement question : category.getValue().getAsJsonArray()) {
                        zip.putNextEntry(new ZipEntry("ask_" + str(ask, "version") + "/" + category.getKey() + "/" + question.getAsString()));
                        zip.closeEntry();
                    }
                }
            }
            HttpApi.send(exchange, 200, "application/zip", bytes.toByteArray());
        } else if (name.startsWith("picture/")) {
            HttpApi.send(exchange, 200, "image/png", png(name));
        } else if (name.startsWith("voice/")) {
            // one second of MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono) whose zero side info decodes to silence
            byte[] mp3 = new byte[417 * 38];
            for (int i = 0; i < mp3.length; i += 417) {
                mp3[i] = (byte) 0xFF;
                mp3[i + 1] = (byte) 0xFB;
                mp3[i + 2] = (byte) 0x90;
                mp3[i + 3] = (byte) 0xC0;
            }
            HttpApi.send(exchange, 200, "audio/mpeg", mp3);
        } else {
            HttpApi.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A plain 64 × 64 PNG in one colour, which the name picks. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, rgb);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static JsonObject ask(Store store) {
        return store.section("ask").getAsJsonObject();
    }

    /** A card (productpay) of the watch's products. */
    private static JsonObject card(JsonObject watch, String productpayid) throws Commands.Failure {
        for (JsonElement product : watch.getAsJsonArray("products")) {
            for (JsonElement card : product.getAsJsonObject().getAsJsonArray("productpay")) {
                if (card.getAsJsonObject().get("productpayid").getAsString().equals(productpayid)) {
                    return card.getAsJsonObject();
                }
            }
        }
        throw new Commands.Failure(5, "no such card");
    }
}
