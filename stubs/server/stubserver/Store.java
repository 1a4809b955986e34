/*
 * Stand-in for the watch vendor's backend service: its in-memory store. It starts from
 * stubs/server/seed.json (accounts, watches and their guardians, weather, channel settings, news)
 * and keeps what the app saves. Records of any kind (chat messages, notices, settings) are kept per
 * watch; a record with a "pending" list is delivered once to each user named there.
 * Tests reach it through WatchService.get().store(); every method locks the store.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {

    /** Kinds of record: single chat (watch and user), group chat, and the notices of userread and terminalread. */
    public static final String CHAT = "chat";
    public static final String GROUP_CHAT = "groupchat";
    public static final List<String> USER_NOTICES = Arrays.asList("authpass", "authphone", "kickuser", "ownerchange");
    public static final List<String> WATCH_NOTICES = Arrays.asList("ischager", "islowbat", "sosmsg", "isdetached", "pushfencing");
    /** The points of the watches' tracks. */
    public static final String LOCUS = "locus";

    private static final String CITY_SUFFIX = "\u5e02$";

    private JsonObject data;
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long lastId = 1000;

    Store() {
        reset();
    }

    /** Back to the seed: what the app saved and every record are dropped. */
    public synchronized void reset() {
        data = loadSeed();
        records.clear();
        files.clear();
        long now = System.currentTimeMillis();
        for (JsonObject watch : list(data, "watches")) {
            JsonObject position = watch.getAsJsonObject("position");
            position.addProperty("located", now - position.get("minutesago").getAsLong() * 60000);
            JsonObject days = new JsonObject();
            JsonArray steps = watch.getAsJsonArray("steps");
            for (int i = steps.size() - 1; i >= 0; i--) {
                days.add(date(now - i * 86400000L), steps.get(i));
            }
            watch.add("stepdays", days);
            for (JsonObject guardian : list(watch, "guardians")) {
                guardian.add("terminalid", watch.get("terminalid"));
            }
            // records of the seed, by kind (e.g. the phone book "whitelist")
            JsonObject seeded = watch.has("records") ? watch.getAsJsonObject("records") : new JsonObject();
            for (Map.Entry<String, JsonElement> kind : seeded.entrySet()) {
                for (JsonElement record : kind.getValue().getAsJsonArray()) {
                    save(kind.getKey(), watch.get("terminalid").getAsString(), record.getAsJsonObject());
                }
            }
            // today's track: each point at its hour and minute
            for (JsonObject point : watch.has("track") ? list(watch, "track") : new ArrayList<JsonObject>()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(now);
                calendar.set(Calendar.HOUR_OF_DAY, point.get("hour").getAsInt());
                calendar.set(Calendar.MINUTE, point.get("minute").getAsInt());
                calendar.set(Calendar.SECOND, 0);
                addTrackPoint(watch.get("terminalid").getAsString(), calendar.getTimeInMillis(), point.get("lat").getAsDouble(),
                        point.get("lng").getAsDouble(), point.get("positiontype").getAsInt());
            }
        }
    }

    // ---- accounts, watches, guardians

    public synchronized List<JsonObject> users() {
        return list(data, "users");
    }

    public synchronized JsonObject user(String userid) {
        return first("users", "userid", userid);
    }

    public synchronized JsonObject userByKey(String userkey) {
        return first("users", "userkey", userkey);
    }

    public synchronized JsonObject userByPhone(String phone) {
        return first("users", "phone", phone);
    }

    /** A new account with its own userid and userkey; no password (it signs in through WeChat). */
    public synchronized JsonObject addUser(String phone, String areacode, String nickname) {
        JsonObject user = Commands.object("userid", String.valueOf(++lastId), "userkey", UUID.randomUUID().toString().replace("-", ""),
                "username", phone, "phone", phone, "areacode", areacode, "password", "", "nickname", nickname, "channel", "",
                "products", "", "videouserid", "", "imageurl", "", "narrowimageurl", "");
        user.add("info", Commands.object("name", nickname, "address", "", "area", "", "description", "", "sex", 0, "pictureid", "", "age", 0));
        data.getAsJsonArray("users").add(user);
        return user;
    }

    public synchronized JsonObject wechat(String unnid) {
        return first("wechat", "unnid", unnid);
    }

    public synchronized JsonObject addWechat(String unnid, String name, int registtype) {
        JsonObject wechat = Commands.object("unnid", unnid, "name", name, "iconurl", "", "registtype", registtype);
        data.getAsJsonArray("wechat").add(wechat);
        return wechat;
    }

    /** The live record of a watch (tests may change it: position, battery, status, config...). */
    public synchronized JsonObject watch(String terminalid) {
        return first("watches", "terminalid", terminalid);
    }

    public synchronized List<JsonObject> watches() {
        return list(data, "watches");
    }

    /** The users bound to a watch: userid, userterminalid, relation, isowner, ispass, isdisturb, imageurl, terminalid. */
    public synchronized List<JsonObject> guardians(String terminalid) {
        JsonObject watch = watch(terminalid);
        return watch == null ? new ArrayList<JsonObject>() : list(watch, "guardians");
    }

    public synchronized JsonObject guardian(String terminalid, String userid) {
        for (JsonObject guardian : guardians(terminalid)) {
            if (same(guardian, "userid", userid)) {
                return guardian;
            }
        }
        return null;
    }

    /** Binds the user to the watch under a new userterminalid, which it returns. */
    public synchronized String addGuardian(String terminalid, String userid, String relation, int isowner) {
        String userterminalid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        watch(terminalid).getAsJsonArray("guardians").add(Commands.object("userid", userid, "userterminalid", userterminalid,
                "relation", relation, "isowner", isowner, "ispass", 1, "isdisturb", 0, "imageurl", "",
                "narrowimageurl", "", "terminalid", terminalid));
        return userterminalid;
    }

    public synchronized JsonObject guardianByUserTerminalId(String userterminalid) {
        for (JsonObject watch : watches()) {
            for (JsonObject guardian : list(watch, "guardians")) {
                if (same(guardian, "userterminalid", userterminalid)) {
                    return guardian;
                }
            }
        }
        return null;
    }

    /** The seeded weather of a city, or null; a trailing "shi" (city) character is optional. */
    public synchronized JsonObject weather(String city) {
        String wanted = city == null ? "" : city.replaceAll(CITY_SUFFIX, "");
        for (JsonObject weather : list(data, "weather")) {
            if (!wanted.isEmpty() && weather.get("city").getAsString().replaceAll(CITY_SUFFIX, "").equals(wanted)) {
                return weather;
            }
        }
        return null;
    }

    /** A part of the seed by its key, live (the care tab's "news" and "care"). */
    public synchronized JsonElement section(String key) {
        return data.get(key);
    }

    /** The settings of a sales channel, or those of "default". */
    public synchronized JsonObject channel(String name) {
        JsonObject channels = data.getAsJsonObject("channels");
        return channels.has(name == null ? "" : name) ? channels.getAsJsonObject(name) : channels.getAsJsonObject("default");
    }

    /** The goods of the store page. */
    public synchronized List<JsonObject> products() {
        return list(data, "store");
    }

    // ---- records kept per watch

    /** Keeps a copy of a record under a new "id" (also returned) and the watch's terminalid. */
    public synchronized String save(String kind, String terminalid, JsonObject record) {
        JsonObject copy = record.deepCopy();
        String id = String.valueOf(++lastId);
        copy.addProperty("id", id);
        copy.addProperty("terminalid", terminalid);
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(copy);
        return id;
    }

    public synchronized boolean update(String kind, String id, JsonObject fields) {
        JsonObject record = find(kind, id);
        if (record != null) {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                if (!field.getKey().equals("id")) {
                    record.add(field.getKey(), field.getValue().deepCopy());
                }
            }
        }
        return record != null;
    }

    public synchronized boolean delete(String kind, String id) {
        JsonObject record = find(kind, id);
        if (record == null) {
            return false;
        }
        files.remove(id);
        return records.get(kind).remove(record);
    }

    /** Copies of a watch's records of one kind, oldest first. */
    public synchronized List<JsonObject> query(String kind, String terminalid) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : records.getOrDefault(kind, new ArrayList<JsonObject>())) {
            if (same(record, "terminalid", terminalid)) {
                result.add(record.deepCopy());
            }
        }
        return result;
    }

    /** The live record with this id, or null. */
    public synchronized JsonObject find(String kind, String id) {
        for (JsonObject record : records.getOrDefault(kind, new ArrayList<JsonObject>())) {
            if (same(record, "id", id)) {
                return record;
            }
        }
        return null;
    }

    /** The file kept with a record (voice, picture, group text) or uploaded over HTTP, or null. */
    public synchronized byte[] file(String id) {
        return files.get(id);
    }

    public synchronized String putFile(byte[] content) {
        String id = String.valueOf(++lastId);
        files.put(id, content);
        return id;
    }

    /** A point of a watch's track, as the locus reply lists it: dateTime yyyyMMddHHmmss, coordinates in millionths. */
    public synchronized String addTrackPoint(String terminalid, long millis, double lat, double lng, int positiontype) {
        int latitude = (int) Math.round(lat * 1000000);
        int longitude = (int) Math.round(lng * 1000000);
        return save(LOCUS, terminalid, Commands.object("dateTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis)),
                "origilat", latitude, "origilng", longitude, "googleLat", latitude, "googleLng", longitude,
                "positiontype", positiontype, "mode", Commands.mode(positiontype), "battery", watch(terminalid).get("battery").getAsInt()));
    }

    // ---- what the watches send, for the app's push fetch

    /** A notice (kind from USER_NOTICES or WATCH_NOTICES, fields as the app's entity) for every guardian. */
    public synchronized String addNotice(String terminalid, String kind, JsonObject fields) {
        JsonObject notice = fields.deepCopy();
        if (!notice.has("time")) {
            notice.addProperty("time", time(System.currentTimeMillis()));
        }
        notice.add("pending", userids(terminalid, null));
        return save(kind, terminalid, notice);
    }

    /** A single-chat message from the watch to every guardian: type 0 voice (AMR), 1 picture (imgType 2 = remote camera). */
    public synchronized String addWatchChat(String terminalid, int type, int imgType, byte[] content) {
        JsonObject message = Commands.object("from", terminalid, "type", type, "imgType", imgType,
                "time", time(System.currentTimeMillis()));
        message.add("pending", userids(terminalid, null));
        return saveWithFile(CHAT, terminalid, message, content);
    }

    /** A family-group message from the watch (sender null) or a guardian: fileType 1 voice, 2 picture, 3 text. */
    public synchronized String addGroupChat(String terminalid, String sender, int fileType, byte[] content, long timeMillis) {
        JsonObject message = Commands.object("sender", sender, "fileType", fileType, "millis", timeMillis,
                "time", time(timeMillis));
        message.add("pending", userids(terminalid, sender));
        return saveWithFile(GROUP_CHAT, terminalid, message, content);
    }

    public synchronized String saveWithFile(String kind, String terminalid, JsonObject record, byte[] content) {
        String id = save(kind, terminalid, record);
        files.put(id, content);
        return id;
    }

    /** Records of a kind still to be delivered to a user; with take, they count as delivered. */
    public synchronized List<JsonObject> pending(String kind, String terminalid, String userid, boolean take) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : records.getOrDefault(kind, new ArrayList<JsonObject>())) {
            JsonArray users = record.getAsJsonArray("pending");
            if (users != null && same(record, "terminalid", terminalid)) {
                for (Iterator<JsonElement> it = users.iterator(); it.hasNext(); ) {
                    if (it.next().getAsString().equals(userid)) {
                        result.add(record.deepCopy());
                        if (take) {
                            it.remove();
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    private JsonArray userids(String terminalid, String except) {
        JsonArray users = new JsonArray();
        for (JsonObject guardian : guardians(terminalid)) {
            String userid = guardian.get("userid").getAsString();
            if (!userid.equals(except)) {
                users.add(userid);
            }
        }
        return users;
    }

    // ---- helpers

    private JsonObject first(String table, String key, String value) {
        for (JsonObject row : list(data, table)) {
            if (same(row, key, value)) {
                return row;
            }
        }
        return null;
    }

    /** Ids are compared ignoring case: one of the app's loaders lower-cases them. */
    private static boolean same(JsonObject row, String key, String value) {
        return value != null && row.has(key) && row.get(key).getAsString().equalsIgnoreCase(value);
    }

    private static List<JsonObject> list(JsonObject parent, String key) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : parent.getAsJsonArray(key)) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** From -Dstubserver.seed, else stubs/server/seed.json under the working directory, else /seed.json on the class path. */
    private static JsonObject loadSeed() {
        File file = new File(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
        try (InputStream in = file.isFile() ? new FileInputStream(file) : Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json not found; set -Dstubserver.seed=<path>");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
