/*
 * Stand-in for the watch vendor's backend service: the commands behind the chat screens (the
 * watch's remote camera, praise stars, approving a phone, muting the family group) and the
 * child's grow-up record. The chat messages and their files are in Commands.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class ChatCommands {
    /** Kinds of record: praise stars per watch and type, grow-up entries. */
    static final String ASK = "ask";
    static final String GROW_UP = "growup";
    private static final int STARS = 5;

    private final Commands commands;
    private final Store store;

    ChatCommands(Commands commands, Store store) {
        this.commands = commands;
        this.store = store;
    }

    void register(Map<String, Commands.Handler> handlers) {
        handlers.put("takepicture", this::takePicture);
        handlers.put("getaskuserterminal", r -> Commands.pick(ask(r), "type", "totalnum", "currentnum", "reward"));
        handlers.put("askuserterminal", this::setAsk);
        handlers.put("authphone", this::authPhone);
        handlers.put("updateuserterminaldisturbhandler", r -> {
            store.guardian(terminalid(r), Commands.str(commands.user(r), "userid")).addProperty("isdisturb", Commands.num(r, "isdisturb"));
            return null;
        });
        handlers.put("savegrowupbpo", r -> {
            JsonObject entry = Commands.pick(r, "content", "filelist");
            entry.addProperty("time", Store.time(System.currentTimeMillis()));
            store.save(GROW_UP, terminalid(r), entry);
            return null;
        });
        handlers.put("querygrowupbpo", r -> {
            JsonArray list = new JsonArray();
            List<JsonObject> entries = store.query(GROW_UP, terminalid(r));
            for (int i = entries.size() - 1; i >= 0; i--) {
                list.add(Commands.pick(entries.get(i), "content", "filelist", "time"));
            }
            return list;
        });
    }

    private String terminalid(JsonObject r) throws Commands.Failure {
        return Commands.str(commands.watch(r), "terminalid");
    }

    /** A watch that is on takes a photo and sends it to the single chat, marked as a remote-camera photo. */
    private JsonElement takePicture(JsonObject r) throws Commands.Failure {
        JsonObject watch = commands.watch(r);
        if (Commands.num(watch, "status") != 1) {
            throw new Commands.Failure(6, "watch is off");
        }
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", photo);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        store.addWatchChat(Commands.str(watch, "terminalid"), 1, 2, photo.toByteArray());
        return null;
    }

    /** The stars of one type, as last set, or none of STARS yet. */
    private JsonObject ask(JsonObject r) throws Commands.Failure {
        for (JsonObject ask : store.query(ASK, terminalid(r))) {
            if (Commands.num(ask, "type") == Commands.num(r, "type")) {
                return ask;
            }
        }
        return Commands.object("type", Commands.num(r, "type"), "totalnum", STARS, "currentnum", 0, "reward", "");
    }

    private JsonElement setAsk(JsonObject r) throws Commands.Failure {
        JsonObject ask = ask(r);
        if (Commands.num(r, "currentnum") > Commands.num(ask, "totalnum")) {
            throw new Commands.Failure(7, "the stars are full");
        }
        JsonObject values = Commands.pick(r, "currentnum", "reward");
        if (!ask.has("id") || !store.update(ASK, Commands.str(ask, "id"), values)) {
            ask = ask.deepCopy();
            ask.add("currentnum", values.get("currentnum"));
            ask.add("reward", values.get("reward"));
            store.save(ASK, terminalid(r), ask);
        }
        return null;
    }

    /**
     * A guardian answers a phone's request to follow a watch (the authphone notice with this logid
     * and the watch's imei). Approved, the phone's account becomes a guardian of the watch.
     */
    private JsonElement authPhone(JsonObject r) throws Commands.Failure {
        String userid = Commands.str(commands.user(r), "userid");
        for (JsonObject watch : store.watches()) {
            String terminalid = Commands.str(watch, "terminalid");
            if (store.guardian(terminalid, userid) == null || !watch.get("imei").getAsString().equals(Commands.str(r, "imei"))) {
                continue;
            }
            for (JsonObject request : store.query("authphone", terminalid)) {
                if (Commands.str(r, "logid").equals(Commands.str(request, "logid")) && !request.has("ispass")) {
                    store.update("authphone", Commands.str(request, "id"), Commands.object("ispass", Commands.num(r, "ispass")));
                    if (Commands.num(r, "ispass") == 1) {
                        String phone = Commands.str(request, "phone");
                        JsonObject user = store.userByPhone(phone);
                        if (user == null) {
                            user = store.addUser(phone, "86", phone);
                        }
                        store.addGuardian(terminalid, Commands.str(user, "userid"), phone, 0);
                    }
                    return null;
                }
            }
        }
        throw new Commands.Failure(5, "no such request");
    }
}
