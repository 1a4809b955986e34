/*
 * Stand-in for the watch vendor's backend service: a watch's alarms, silent periods, do-not-disturb
 * periods and safe areas (fences), kept per watch, and the commands that change the watch's own
 * settings (location mode, volume, clock, power, restore), restart it, make it ring, or have it
 * ask its carrier for its bill (the answer computed from the watch's "sim": balance and data left).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stubserver.Commands.num;
import static stubserver.Commands.object;
import static stubserver.Commands.str;

final class WatchTools {

    private WatchTools() {
    }

    static void register(Commands commands, Store store) {
        commands.records("alarm", "alarmid", "savealarm", "updatealarm", "deletealarm", "queryalarm");
        commands.records("silence", "silenceid", "savesilence", "updatesilence", "deletesilence", "querysilence");

        // do-not-disturb periods: the update and delete requests name only the period, and the
        // reply spells its fields as QueryDistrubResult does
        commands.handlers.put("disturbsavehandler", r -> object("disturbid", store.save("disturb", str(commands.watch(r), "terminalid"), disturb(r))));
        commands.handlers.put("disturbupdatehandler", r -> {
            store.update("disturb", str(own(commands, store, "disturb", r, "disturbid"), "id"), disturb(r));
            return null;
        });
        commands.handlers.put("disturbdeletehandler", r -> {
            store.delete("disturb", str(own(commands, store, "disturb", r, "disturbid"), "id"));
            return null;
        });
        commands.handlers.put("disturbqueryhandler", r -> list(store, "disturb", commands.watch(r), "disturbId"));

        // fences: the reply adds what the list and map read (centre, radius, sides in metres), and
        // names each fence by fencingid and, for the delete, relationId
        commands.handlers.put("savefencing", r -> object("fencingid", store.save("fencing", str(commands.watch(r), "terminalid"), fence(r))));
        commands.handlers.put("updatefencing", r -> {
            store.update("fencing", str(own(commands, store, "fencing", r, "fencingid"), "id"), fence(r));
            return null;
        });
        commands.handlers.put("deletefencingrelation", r -> {
            store.delete("fencing", str(own(commands, store, "fencing", r, "relationId"), "id"));
            return null;
        });
        commands.handlers.put("getfencinglist", r -> {
            JsonArray list = list(store, "fencing", commands.watch(r), "fencingid");
            for (int i = 0; i < list.size(); i++) {
                JsonObject fence = list.get(i).getAsJsonObject();
                fence.addProperty("relationId", str(fence, "fencingid"));
            }
            return list;
        });

        // the watch's settings
        commands.handlers.put("setworkmode", r -> {
            config(commands, r).addProperty("workmode", str(r, "workmode"));
            return null;
        });
        commands.handlers.put("setvolume", r -> {
            JsonObject config = config(commands, r);
            config.addProperty("ring_vol", num(r, "ring"));
            config.addProperty("call_vol", num(r, "call"));
            return null;
        });
        commands.handlers.put("setdatetime", r -> {
            commands.watch(r).addProperty("datetime", str(r, "datetime"));
            return null;
        });
        commands.handlers.put("shutdown", r -> {
            commands.watch(r).addProperty("status", 0);
            return null;
        });
        // restore: the settings go back to the defaults the app's Terminal names
        commands.handlers.put("resetterminal", r -> {
            JsonObject config = config(commands, r);
            config.addProperty("workmode", "2@1");
            config.addProperty("volume", 1);
            config.addProperty("ring_vol", 1);
            config.addProperty("call_vol", 1);
            return null;
        });
        // a watch that is on restarts or rings (what it did is kept in "restarted" and "rang")
        commands.handlers.put("reset", r -> {
            on(commands, r).addProperty("restarted", System.currentTimeMillis());
            return null;
        });
        commands.handlers.put("search", r -> {
            on(commands, r).addProperty("rang", System.currentTimeMillis());
            return null;
        });
        commands.handlers.put("checkbill", r -> {
            JsonObject watch = on(commands, r);
            JsonObject sim = watch.getAsJsonObject("sim");
            if (!watch.has("bills")) {
                watch.add("bills", new JsonArray());
            }
            watch.getAsJsonArray("bills").add(object("smsbody", String.format("尊敬的客户，您的号码%s当前余额%s元，本月剩余流量%sMB。",
                    str(watch, "mobile"), str(sim, "balance"), str(sim, "data"))));
            return null;
        });
        commands.handlers.put("getbill", r -> {
            JsonObject watch = commands.watch(r);
            JsonObject result = new JsonObject();
            result.add("sms", watch.has("bills") ? watch.getAsJsonArray("bills").deepCopy() : new JsonArray());
            return result;
        });
    }

    /** The requesting user's watch, when it is on. */
    private static JsonObject on(Commands commands, JsonObject r) throws Commands.Failure {
        JsonObject watch = commands.watch(r);
        if (num(watch, "status") != 1 || watch.get("poweroff").getAsBoolean()) {
            throw new Commands.Failure(6, "watch is off");
        }
        return watch;
    }

    private static JsonObject config(Commands commands, JsonObject r) throws Commands.Failure {
        return commands.watch(r).getAsJsonObject("config");
    }

    /** The record named by the request's idField, if it belongs to a watch of the requesting user. */
    static JsonObject own(Commands commands, Store store, String kind, JsonObject r, String idField) throws Commands.Failure {
        JsonObject record = store.find(kind, str(r, idField));
        if (record == null) {
            throw new Commands.Failure(5, "no such " + kind);
        }
        commands.watch(object("userkey", str(r, "userkey"), "terminalid", str(record, "terminalid")));
        return record;
    }

    private static JsonArray list(Store store, String kind, JsonObject watch, String idField) {
        JsonArray list = new JsonArray();
        for (JsonObject record : store.query(kind, str(watch, "terminalid"))) {
            record.add(idField, record.remove("id"));
            list.add(record);
        }
        return list;
    }

    private static JsonObject disturb(JsonObject r) {
        return object("beginTime", str(r, "begintime"), "endTime", str(r, "endtime"), "week", num(r, "week"), "isOpen", num(r, "isopen"));
    }

    /**
     * fencingdesc is "lat,lng,radius" for a circle (type 1), else the corners "lat,lng;..." (right-top,
     * right-bottom, left-bottom, left-top), in degrees times 1E6.
     */
    private static JsonObject fence(JsonObject r) {
        JsonObject fence = object("fencingname", str(r, "fencingname"), "fencingdesc", str(r, "fencingdesc"),
                "fencingtype", num(r, "fencingtype"), "fencingcode", num(r, "fencingcode"), "notice", num(r, "notice"),
                "maptype", num(r, "maptype"));
        String[] points = str(r, "fencingdesc").split(";");
        double[][] corners = new double[points.length][];
        double lat = 0, lng = 0;
        for (int i = 0; i < points.length; i++) {
            String[] values = points[i].split(",");
            corners[i] = new double[]{Double.parseDouble(values[0]) / 1E6, Double.parseDouble(values[1]) / 1E6};
            lat += corners[i][0] / points.length;
            lng += corners[i][1] / points.length;
            if (values.length > 2) {
                fence.addProperty("radius", Integer.parseInt(values[2]));
            }
        }
        fence.addProperty("centerLat", lat);
        fence.addProperty("centerLng", lng);
        if (points.length == 4) {
            fence.addProperty("width", metres(corners[3], corners[0]));
            fence.addProperty("height", metres(corners[0], corners[1]));
        }
        return fence;
    }

    /** The distance in metres between two points {lat, lng} in degrees, near enough for a few km. */
    static int metres(double[] a, double[] b) {
        double dy = (a[0] - b[0]) * 111320;
        double dx = (a[1] - b[1]) * 111320 * Math.cos(Math.toRadians(a[0]));
        return (int) Math.round(Math.sqrt(dx * dx + dy * dy));
    }
}
