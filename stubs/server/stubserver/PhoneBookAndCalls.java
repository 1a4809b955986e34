/*
 * Stand-in for the watch vendor's backend service: a watch's phone book (its contacts, the
 * "whitelist" records, its guardians, and its friends, the "friend" records) and the calls to a watch (video product, video call-up,
 * call-length statistics, monitor, heart rate), answered from the watch's state in the store:
 * "poweroff", "heartrate" (while it is "", the answer is "measuring", and the rate follows on the
 * same connection once it is set), "products" (the "video" product: iffree while its trial is unused,
 * ifbuy once bought) and the "videocalls" it has reported.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Commands.num;
import static stubserver.Commands.object;
import static stubserver.Commands.str;

final class PhoneBookAndCalls {

    private PhoneBookAndCalls() {
    }

    static void register(Commands commands, Store store) {
        commands.records("whitelist", "phoneid", "savewhitelist", "updatewhitelist", "deletewhitelist", "querywhitelist");
        // the watch's friends (watches it made friends with): listed, renamed and removed, never added here
        commands.handlers.put("queryfriend", r -> {
            JsonArray friends = new JsonArray();
            for (JsonObject friend : store.query("friend", str(commands.watch(r), "terminalid"))) {
                friends.add(object("friendid", str(friend, "id"), "phonenumber", str(friend, "phonenumber"), "relation", str(friend, "relation")));
            }
            JsonObject result = new JsonObject();
            result.add("friends", friends);
            return result;
        });
        commands.handlers.put("updatefriend", r -> {
            store.update("friend", str(WatchTools.own(commands, store, "friend", r, "friendid"), "id"), object("relation", str(r, "relation")));
            return null;
        });
        commands.handlers.put("deletefriend", r -> {
            store.delete("friend", str(WatchTools.own(commands, store, "friend", r, "friendid"), "id"));
            return null;
        });
        // only the admin unbinds a guardian (its number leaves the phone book too), hands the watch over, or lets others ask to follow
        commands.handlers.put("kickterminaluser", r -> {
            JsonObject guardian = otherGuardian(commands, store, r);
            String terminalid = str(r, "terminalid");
            store.watch(terminalid).getAsJsonArray("guardians").remove(guardian);
            String phone = str(store.user(str(guardian, "userid")), "username");
            for (JsonObject contact : store.query("whitelist", terminalid)) {
                if (phone.equals(str(contact.getAsJsonObject("phone"), "phonenumber"))) {
                    store.delete("whitelist", str(contact, "id"));
                }
            }
            return null;
        });
        commands.handlers.put("changeterminalowner", r -> {
            JsonObject guardian = otherGuardian(commands, store, r);
            store.guardian(str(r, "terminalid"), str(r, "userid")).addProperty("isowner", 0);
            guardian.addProperty("isowner", 1);
            return null;
        });
        commands.handlers.put("updateconfirmstate", r -> {
            admin(commands, store, r).getAsJsonObject("config").addProperty("confirmstate", num(r, "confirmstate"));
            return null;
        });
        commands.handlers.put("productpayquery", r -> commands.watch(r).getAsJsonArray("products").deepCopy());
        commands.handlers.put("videojufengloginhandler", r -> {
            JsonObject watch = commands.watch(r);
            if (watch.get("poweroff").getAsBoolean()) {
                return object("state", 2);
            }
            JsonObject video = video(watch);
            if (!"1".equals(str(video, "ifbuy"))) {
                if (!"1".equals(str(video, "iffree"))) {
                    throw new Commands.Failure(7, "the video call is not bought and its trial is used");
                }
                video.addProperty("iffree", "0");
            }
            return object("state", 1, "iflogin", 1);
        });
        commands.handlers.put("videostatistics", r -> {
            for (JsonObject watch : store.watches()) {
                if (watch.get("videoterminalid").getAsString().equals(str(r, "videoterminalid"))) {
                    if (!watch.has("videocalls")) {
                        watch.add("videocalls", new JsonArray());
                    }
                    watch.getAsJsonArray("videocalls").add(object("time", num(r, "time"), "endtime", str(r, "endtime")));
                    return null;
                }
            }
            throw new Commands.Failure(5, "no such video terminal");
        });
        // the watch calls the user back on the number of its SIM the user chose
        commands.handlers.put("setmonitor", r -> {
            JsonObject watch = commands.watch(r);
            if (watch.get("poweroff").getAsBoolean()) {
                return object("state", 3);
            }
            watch.addProperty("monitorcall", str(r, "phonenumber") + ">" + str(commands.user(r), "username"));
            return object("state", 0);
        });
        // powered off: state 3; offline: state 4; no rate yet: state 2, still measuring
        commands.handlers.put("heartrateactive", r -> {
            JsonObject watch = commands.watch(r);
            if (watch.get("poweroff").getAsBoolean()) {
                return object("state", 3);
            }
            if (num(watch, "status") != 1) {
                return object("state", 4);
            }
            if (str(watch, "heartrate").isEmpty()) {
                // measuring: the rate follows on this connection once the watch reports one
                String terminalid = str(watch, "terminalid");
                commands.later(() -> {
                    JsonObject now = store.watch(terminalid);
                    return now == null || str(now, "heartrate").isEmpty() ? null : heartRate(now);
                });
                return object("state", 2);
            }
            return heartRate(watch);
        });
    }

    private static JsonObject heartRate(JsonObject watch) {
        JsonObject result = object("state", 1);
        result.add("content", object("heartrate", str(watch, "heartrate"), "time", "0",
                "datetime", String.valueOf(System.currentTimeMillis() / 1000), "type", "1"));
        return result;
    }

    /** The watch, when the requesting user is its admin. */
    private static JsonObject admin(Commands commands, Store store, JsonObject r) throws Commands.Failure {
        JsonObject watch = commands.watch(r);
        if (num(store.guardian(str(r, "terminalid"), str(r, "userid")), "isowner") != 1) {
            throw new Commands.Failure(6, "only the admin may do this");
        }
        return watch;
    }

    /** The guardian named by careuserid, other than the admin who asks. */
    private static JsonObject otherGuardian(Commands commands, Store store, JsonObject r) throws Commands.Failure {
        admin(commands, store, r);
        JsonObject guardian = store.guardian(str(r, "terminalid"), str(r, "careuserid"));
        if (guardian == null || num(guardian, "isowner") == 1) {
            throw new Commands.Failure(5, "no such guardian");
        }
        return guardian;
    }

    private static JsonObject video(JsonObject watch) throws Commands.Failure {
        for (JsonElement product : watch.getAsJsonArray("products")) {
            if ("video".equals(str(product.getAsJsonObject(), "productname"))) {
                return product.getAsJsonObject().getAsJsonArray("productpay").get(0).getAsJsonObject();
            }
        }
        throw new Commands.Failure(7, "this watch has no video calls");
    }
}
