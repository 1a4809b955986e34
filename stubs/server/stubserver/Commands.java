/*
 * Stand-in for the watch vendor's backend service: the commands. A JSON request names its command
 * in "cmd"; the reply is {"code":0,"desc":"ok","result":...} (code != 0 on failure), shaped as the
 * app's network/response classes read it. Also the chat file requests of the binary ports and the
 * answers behind the HTTP calls (getuserinfo, getconfig, uploads).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Commands {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A refused request: its code (never 0) and desc go into the reply. */
    static final class Failure extends Exception {
        final int code;

        Failure(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    interface Handler {
        JsonElement handle(JsonObject request) throws Failure;
    }

    private final Store store;
    final Map<String, Handler> handlers = new HashMap<>();

    Commands(Store store) {
        this.store = store;
        handlers.put("login", r -> pick(account(r), "userkey", "phone", "nickname", "products", "userid", "username", "videouserid"));
        handlers.put("loginother", this::loginOther);
        handlers.put("loginotherupdate", this::loginOtherUpdate);
        handlers.put("binduserrelation", this::bindUserRelation);
        handlers.put("binduserrelationset", r -> {
            user(r);
            return bindUserRelation(r);
        });
        handlers.put("terminallist", this::terminalList);
        handlers.put("terminalconfig", this::terminalConfig);
        handlers.put("queryuserterminainfolist", this::userTerminalInfo);
        handlers.put("querywatcherlist", r -> guardianList(r, false));
        handlers.put("querygroupchatinfohandler", r -> guardianList(r, true));
        handlers.put("queryuserterminalimageurlhandler", r -> pick(ownGuardian(r, str(r, "userterminalid")), "imageurl", "narrowimageurl"));
        handlers.put("queryuserimagehandler", r -> pick(user(r), "imageurl", "narrowimageurl"));
        handlers.put("updateuserimagehandler", r -> {
            JsonObject user = user(r);
            user.addProperty("imageurl", str(r, "imageurl"));
            user.addProperty("narrowimageurl", str(r, "narrowimageurl"));
            return null;
        });
        handlers.put("getpushnotification", this::pushCounts);
        handlers.put("userread", r -> notices(r, Store.USER_NOTICES));
        handlers.put("terminalread", r -> notices(r, Store.WATCH_NOTICES));
        handlers.put("querychatmsgnew", this::chatMessages);
        handlers.put("querygroupchatmsghandler", this::groupMessages);
        handlers.put("location", r -> {
            JsonArray list = new JsonArray();
            list.add(position(watch(r)));
            return list;
        });
        handlers.put("locationactive", this::locateNow);
        // the app's keep-alive on a locate-now socket: nothing new to report
        handlers.put("heart", r -> {
            user(r);
            return new JsonObject();
        });
        handlers.put("locus", this::locus);
        handlers.put("synctime", r -> {
            watch(r).addProperty("synctime", Store.time(System.currentTimeMillis()));
            return null;
        });
        handlers.put("querystepdaylist", this::stepDays);
        handlers.put("updatepushnotificationforgetui", r -> {
            JsonObject user = user(r);
            user.addProperty("pushclientid", str(r, "user_id"));
            user.addProperty("pushstatus", str(r, "status"));
            return null;
        });
        handlers.put("querychannelconfig", r -> store.channel(str(r, "channel")).deepCopy());
        ContentApi.commands(handlers, store);
        PhoneBookAndCalls.register(this, store);
        handlers.put("addterminal", this::addTerminal);
        handlers.put("updateuserterminainfo", this::updateTerminalInfo);
        handlers.put("updateuserterminalimageurlhandler", r -> {
            JsonObject guardian = ownGuardian(r, str(r, "userterminalid"));
            guardian.addProperty("imageurl", str(r, "imageurl"));
            guardian.addProperty("narrowimageurl", str(r, "narrowimageurl"));
            return null;
        });
        handlers.put("deleteterminal", this::deleteTerminal);
        new ChatCommands(this, store).register(handlers);
        WatchTools.register(this, store);
        WatchPageApi.register(this, store);
    }

    /**
     * Adds the four commands of one kind of record kept per watch: save answers {idField: id};
     * update and delete name the record by idField; query lists the watch's records.
     */
    void records(String kind, String idField, String save, String update, String delete, String query) {
        handlers.put(save, r -> object(idField, store.save(kind, str(watch(r), "terminalid"), fields(r))));
        handlers.put(update, r -> {
            watch(r);
            return found(store.update(kind, str(r, idField), fields(r)), kind);
        });
        handlers.put(delete, r -> {
            watch(r);
            return found(store.delete(kind, str(r, idField)), kind);
        });
        handlers.put(query, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject record : store.query(kind, str(watch(r), "terminalid"))) {
                record.add(idField, record.remove("id"));
                list.add(record);
            }
            return list;
        });
    }

    private static JsonElement found(boolean found, String kind) throws Failure {
        if (!found) {
            throw new Failure(5, "no such " + kind);
        }
        return null;
    }

    /** A reply that a command sends later on the same connection: null until there is one. */
    interface Later {
        JsonElement poll();
    }

    private final ThreadLocal<Later> later = new ThreadLocal<>();

    /** Called by a handler: after its answer, the connection checks poll until it gives a reply. */
    void later(Later poll) {
        later.set(poll);
    }

    /** The Later that the command just answered on this thread left, if any. */
    Later takeLater() {
        Later poll = later.get();
        later.remove();
        return poll;
    }

    /** The later reply, or null while there is none. */
    String poll(Later poll) {
        synchronized (store) {
            JsonElement result = poll.poll();
            return result == null ? null : reply(() -> result);
        }
    }

    /** Answers one JSON command. The weather command answers in its own format. */
    String handle(String text) {
        JsonObject request = parse(text);
        String cmd = str(request, "cmd");
        later.remove();
        synchronized (store) {
            if ("getheweatherbycity".equals(cmd)) {
                return GSON.toJson(weather(request));
            }
            Handler handler = handlers.get(cmd);
            return reply(() -> {
                if (handler == null) {
                    throw new Failure(1, "unknown command " + cmd);
                }
                return handler.handle(request);
            });
        }
    }

    /** uploadfilehttp: keeps the file and answers the URL it is served at. */
    String upload(byte[] file) {
        return upload(file, "");
    }

    /** An upload whose URL ends in the file's extension (grow-up files), which GET /file/ ignores. */
    String upload(byte[] file, String extension) {
        return reply(() -> {
            if (file == null) {
                throw new Failure(1, "no file");
            }
            String url = WatchService.HTTP_URL + "/file/" + store.putFile(file) + extension;
            return object("syspathurl", url, "narrowpathurl", url);
        });
    }

    interface Body {
        JsonElement get() throws Failure;
    }

    private static String reply(Body body) {
        JsonObject reply;
        try {
            reply = object("code", 0, "desc", "ok");
            JsonElement result = body.get();
            if (result != null) {
                reply.add("result", result);
            }
        } catch (Failure failure) {
            reply = object("code", failure.code, "desc", failure.getMessage());
        } catch (RuntimeException e) {
            // a malformed request, or a slip in this stand-in: answered, and shown to whoever runs it
            e.printStackTrace();
            reply = object("code", 99, "desc", String.valueOf(e));
        }
        return GSON.toJson(reply);
    }

    // ---- sign-in

    /** The phone account of username (and country, if given) whose password is userpwd. */
    private JsonObject account(JsonObject r) throws Failure {
        JsonObject user = store.userByPhone(str(r, "username"));
        String password = str(r, "userpwd");
        String country = str(r, "country");
        if (user == null || password == null || password.isEmpty() || !password.equals(str(user, "password"))
                || (country != null && !country.isEmpty() && !country.equals(str(user, "areacode")))) {
            throw new Failure(1, "wrong phone number or password");
        }
        return user;
    }

    /** WeChat sign-in: an identity not yet bound to a phone account answers with an empty phone. */
    private JsonElement loginOther(JsonObject r) throws Failure {
        JsonObject wechat = wechat(r);
        JsonObject user = store.user(str(wechat, "userid"));
        if (user == null) {
            return object("nickname", str(wechat, "name"), "phone", "", "registtype", str(wechat, "registtype"));
        }
        return accountOfWechat(user, wechat);
    }

    /** Registers the WeChat identity with a new phone account. */
    private JsonElement loginOtherUpdate(JsonObject r) throws Failure {
        JsonObject wechat = wechat(r);
        String phone = str(r, "phone");
        if (phone == null || phone.isEmpty() || store.userByPhone(phone) != null) {
            throw new Failure(4, "phone number missing or already registered");
        }
        JsonObject user = store.addUser(phone, str(r, "country"), str(r, "nickname"));
        wechat.add("userid", user.get("userid"));
        return accountOfWechat(user, wechat);
    }

    /** Binds the WeChat identity to an existing phone account (its password is checked). */
    private JsonElement bindUserRelation(JsonObject r) throws Failure {
        JsonObject user = account(r);
        JsonObject wechat = wechat(r);
        wechat.add("userid", user.get("userid"));
        return accountOfWechat(user, wechat);
    }

    private JsonObject wechat(JsonObject r) throws Failure {
        String unnid = str(r, "unnid");
        if (unnid == null || unnid.isEmpty()) {
            throw new Failure(1, "unnid missing");
        }
        JsonObject wechat = store.wechat(unnid);
        return wechat != null ? wechat : store.addWechat(unnid, str(r, "nickname"), num(r, "registtype"));
    }

    private static JsonObject accountOfWechat(JsonObject user, JsonObject wechat) {
        JsonObject result = pick(user, "username", "nickname", "phone", "channel", "products", "areacode", "userid",
                "userkey", "videouserid");
        result.add("phonea", user.get("phone"));
        result.addProperty("registtype", str(wechat, "registtype"));
        // "1": the account also has a password (a phone account bound to WeChat)
        result.addProperty("type", str(user, "password").isEmpty() ? "0" : "1");
        return result;
    }

    // ---- watch list

    private JsonElement terminalList(JsonObject r) throws Failure {
        JsonObject user = user(r);
        JsonArray list = new JsonArray();
        for (JsonObject watch : store.watches()) {
            JsonObject guardian = store.guardian(str(watch, "terminalid"), str(user, "userid"));
            if (guardian != null && num(guardian, "ispass") == 1) {
                JsonObject item = pick(guardian, "userterminalid", "isowner", "terminalid");
                item.add("videouserid", user.get("videouserid"));
                item.add("videoterminalid", watch.get("videoterminalid"));
                list.add(item);
            }
        }
        return list;
    }

    private JsonElement terminalConfig(JsonObject r) throws Failure {
        JsonObject watch = watch(r);
        JsonObject config = watch.getAsJsonObject("config").deepCopy();
        config.add("imei", watch.get("imei"));
        return config;
    }

    private JsonElement userTerminalInfo(JsonObject r) throws Failure {
        JsonArray list = new JsonArray();
        for (String userterminalid : String.valueOf(str(r, "userterminalid")).split(",")) {
            JsonObject guardian = ownGuardian(r, userterminalid.trim());
            JsonObject info = pick(store.watch(str(guardian, "terminalid")), "birthday", "grade", "height", "mobile",
                    "areacode", "mobile2", "areacode2", "gender", "weight", "mobiletype", "name", "expire");
            info.add("relation", guardian.get("relation"));
            list.add(info);
        }
        return list;
    }

    /** querywatcherlist (guardians) or querygroupchatinfohandler (the family group). */
    private JsonElement guardianList(JsonObject r, boolean group) throws Failure {
        JsonArray list = new JsonArray();
        for (JsonObject guardian : store.guardians(str(watch(r), "terminalid"))) {
            JsonObject user = store.user(str(guardian, "userid"));
            if (num(guardian, "ispass") == 1 && user != null) {
                list.add(group
                        ? object("openuserid", str(user, "userid"), "openuserkey", str(user, "userkey"),
                        "openuserterminalid", str(guardian, "userterminalid"), "relation", str(guardian, "relation"),
                        "openuserimageurl", str(user, "narrowimageurl"), "isowner", num(guardian, "isowner"))
                        : object("username", str(user, "username"), "careuserid", str(user, "userid"),
                        "careuserkey", str(user, "userkey"), "isowner", num(guardian, "isowner")));
            }
        }
        return list;
    }

    // ---- messages and notices waiting for the user

    private JsonElement pushCounts(JsonObject r) throws Failure {
        String userid = str(user(r), "userid");
        JsonArray list = new JsonArray();
        int total = 0;
        for (JsonObject watch : store.watches()) {
            String terminalid = str(watch, "terminalid");
            if (store.guardian(terminalid, userid) != null) {
                int pictures = 0;
                List<JsonObject> chat = store.pending(Store.CHAT, terminalid, userid, false);
                for (JsonObject message : chat) {
                    pictures += num(message, "type"); // 0 voice, 1 picture
                }
                int userNotices = countPending(Store.USER_NOTICES, terminalid, userid);
                int watchNotices = countPending(Store.WATCH_NOTICES, terminalid, userid);
                total += chat.size() + userNotices + watchNotices;
                list.add(object("terminalid", terminalid, "chatcount", chat.size() - pictures, "imgcount", pictures,
                        "usercount", userNotices, "terminalcount", watchNotices));
            }
        }
        JsonObject result = object("totalcount", total);
        result.add("terminallist", list);
        return result;
    }

    private int countPending(List<String> kinds, String terminalid, String userid) {
        int count = 0;
        for (String kind : kinds) {
            count += store.pending(kind, terminalid, userid, false).size();
        }
        return count;
    }

    /** userread / terminalread: every list is present, empty when nothing waits. */
    private JsonElement notices(JsonObject r, List<String> kinds) throws Failure {
        JsonObject watch = watch(r);
        JsonObject result = object("terminalid", str(watch, "terminalid"), "userterminalname", str(watch, "name"));
        for (String kind : kinds) {
            JsonArray list = new JsonArray();
            for (JsonObject notice : store.pending(kind, str(watch, "terminalid"), str(user(r), "userid"), true)) {
                notice.remove("pending");
                list.add(notice);
            }
            result.add(kind, list);
        }
        return result;
    }

    private JsonElement chatMessages(JsonObject r) throws Failure {
        String terminalid = str(watch(r), "terminalid");
        JsonArray voice = new JsonArray();
        JsonArray img = new JsonArray();
        for (JsonObject message : store.pending(Store.CHAT, terminalid, str(user(r), "userid"), true)) {
            (num(message, "type") == 0 ? voice : img).add(object("msgid", str(message, "id"),
                    "datetime", str(message, "time"), "imgType", num(message, "imgType")));
        }
        JsonObject result = object("terminalid", terminalid);
        result.add("voice", voice);
        result.add("img", img);
        return result;
    }

    private JsonElement groupMessages(JsonObject r) throws Failure {
        String terminalid = str(watch(r), "terminalid");
        JsonArray list = new JsonArray();
        for (JsonObject message : store.pending(Store.GROUP_CHAT, terminalid, str(user(r), "userid"), true)) {
            String sender = str(message, "sender");
            // upType 0: sent by the watch; 1: sent by a guardian from the app (openuserid)
            list.add(object("msgid", str(message, "id"), "adddatetime", str(message, "time"),
                    "longadddatetime", str(message, "millis"), "updaeTime", str(message, "time"),
                    "longupdaeTime", str(message, "millis"), "fileType", num(message, "fileType"),
                    "upType", sender == null ? 0 : 1, "openuserid", sender));
        }
        JsonObject result = object("terminalid", terminalid);
        result.add("voiceGroupList", list);
        return result;
    }

    // ---- adding, editing and removing a watch

    /**
     * addterminal: binds the watch whose IMEI or CID the app sends to the user. The first user
     * becomes its admin and names it from the form; a later one (an invite code) joins its family.
     */
    private JsonElement addTerminal(JsonObject r) throws Failure {
        String userid = str(user(r), "userid");
        String code = str(r, "imei") == null || str(r, "imei").isEmpty() ? str(r, "cid") : str(r, "imei");
        JsonObject watch = null;
        for (JsonObject w : store.watches()) {
            if (code != null && (code.equals(str(w, "imei")) || code.equals(str(w, "cid")))) {
                watch = w;
            }
        }
        if (watch == null) {
            throw new Failure(6, "no watch has the code " + code);
        }
        String terminalid = str(watch, "terminalid");
        if (store.guardian(terminalid, userid) != null) {
            throw new Failure(7, "this watch is already in your list");
        }
        int owner = store.guardians(terminalid).isEmpty() ? 1 : 0;
        if (owner == 1) {
            for (String key : new String[]{"gender", "mobile", "areacode", "mobile2", "areacode2", "mobiletype", "height", "weight"}) {
                if (r.has(key)) {
                    watch.add(key, r.get(key));
                }
            }
            watch.add("name", r.get("terminalname"));
        }
        String userterminalid = store.addGuardian(terminalid, userid, str(r, "relation"), owner);
        return object("terminalid", terminalid, "userterminalid", userterminalid, "isOwner", owner);
    }

    /** updateuserterminainfo: the child's info is the watch's; the relation is the user's own. */
    private JsonElement updateTerminalInfo(JsonObject r) throws Failure {
        JsonObject guardian = ownGuardian(r, str(r, "userterminalid"));
        JsonObject watch = store.watch(str(guardian, "terminalid"));
        for (Map.Entry<String, JsonElement> field : fields(r).entrySet()) {
            if (!field.getKey().equals("userterminalid")) {
                (field.getKey().equals("relation") ? guardian : watch).add(field.getKey(), field.getValue());
            }
        }
        return null;
    }

    /** deleteterminal: the user leaves the watch; an admin whom others follow hands it over first. */
    private JsonElement deleteTerminal(JsonObject r) throws Failure {
        String terminalid = str(watch(r), "terminalid");
        JsonObject guardian = store.guardian(terminalid, str(user(r), "userid"));
        if (num(guardian, "isowner") == 1 && store.guardians(terminalid).size() > 1) {
            throw new Failure(8, "make another guardian the admin first");
        }
        store.watch(terminalid).getAsJsonArray("guardians").remove(guardian);
        return null;
    }

    // ---- the watch's state

    /** The watch's last fix, as the location reply lists it. */
    private static JsonObject position(JsonObject watch) {
        JsonObject position = watch.getAsJsonObject("position");
        int lat = (int) Math.round(position.get("lat").getAsDouble() * 1000000);
        int lng = (int) Math.round(position.get("lng").getAsDouble() * 1000000);
        int type = num(position, "positiontype");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return object("origilat", lat, "origilng", lng, "googleLat", lat, "googleLng", lng,
                "address", str(position, "address"), "mode", mode(type),
                "positiontype", type, "status", num(watch, "status"), "batteryBar", 0, "battery", num(watch, "battery"),
                "datetime", format.format(new Date(position.get("located").getAsLong())),
                "terminalid", str(watch, "terminalid"), "curdatetime", format.format(new Date()));
    }

    static String mode(int positiontype) {
        return positiontype == 1 ? "gps" : positiontype == 3 ? "wifi" : "lbs";
    }

    /**
     * locationactive: a watch that is on (status 1) takes a fix at its position now, which also
     * goes into its track (state 0 with the fix); any other watch is off (state 3).
     */
    private JsonElement locateNow(JsonObject r) throws Failure {
        JsonObject watch = watch(r);
        if (num(watch, "status") != 1) {
            return object("state", 3);
        }
        JsonObject position = watch.getAsJsonObject("position");
        long now = System.currentTimeMillis();
        position.addProperty("located", now);
        store.addTrackPoint(str(watch, "terminalid"), now, position.get("lat").getAsDouble(), position.get("lng").getAsDouble(), num(position, "positiontype"));
        JsonObject result = object("state", 0);
        result.add("content", position(watch));
        return result;
    }

    /** locus: the watch's track points from begintime to endtime (yyyyMMddHHmmss), oldest first; positiontype 0 is every kind. */
    private JsonElement locus(JsonObject r) throws Failure {
        JsonObject watch = watch(r);
        int type = num(r, "positiontype");
        List<JsonObject> points = store.query(Store.LOCUS, str(watch, "terminalid"));
        points.sort((a, b) -> str(a, "dateTime").compareTo(str(b, "dateTime")));
        JsonArray list = new JsonArray();
        for (JsonObject point : points) {
            String time = str(point, "dateTime");
            if (time.compareTo(str(r, "begintime")) >= 0 && time.compareTo(str(r, "endtime")) <= 0
                    && (type == 0 || type == num(point, "positiontype"))) {
                point.remove("id");
                point.remove("terminalid");
                list.add(point);
            }
        }
        return list;
    }

    /** Steps per day from the date of begintime to that of endtime ("yyyy-MM-dd HH:mm:ss"). */
    private JsonElement stepDays(JsonObject r) throws Failure {
        JsonObject watch = watch(r);
        String begin = String.valueOf(str(r, "begintime")).split(" ")[0];
        String end = String.valueOf(str(r, "endtime")).split(" ")[0];
        JsonArray days = new JsonArray();
        for (Map.Entry<String, JsonElement> day : watch.getAsJsonObject("stepdays").entrySet()) {
            if (day.getKey().compareTo(begin) >= 0 && day.getKey().compareTo(end) <= 0) {
                days.add(object("time", day.getKey(), "stepcount", day.getValue().getAsInt()));
            }
        }
        JsonObject result = object("terminalid", str(watch, "terminalid"));
        result.add("daylist", days);
        return result;
    }

    /** The raw weather answer: {"weather":[{"basic":{"city"},"daily_forecast":[{date,cond,tmp}],"status"}]}. */
    private JsonObject weather(JsonObject r) {
        JsonObject weather = store.weather(str(r, "city"));
        weather = weather != null ? weather : store.weather(str(r, "citytwo"));
        JsonObject entry = object("status", weather == null ? "unknown city" : "ok");
        if (weather != null) {
            entry.add("basic", object("city", str(weather, "city")));
            JsonArray days = new JsonArray();
            for (JsonElement day : weather.getAsJsonArray("days")) {
                JsonObject forecast = day.getAsJsonObject().deepCopy();
                forecast.addProperty("date", Store.date(System.currentTimeMillis() + days.size() * 86400000L));
                days.add(forecast);
            }
            entry.add("daily_forecast", days);
        }
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject reply = new JsonObject();
        reply.add("weather", list);
        return reply;
    }

    // ---- HTTP answers

    /** getuserinfo: the account's profile (GetUserInfoResult's fields). */
    JsonObject userInfo(JsonObject r) throws Failure {
        JsonObject info = user(r).getAsJsonObject("info").deepCopy();
        info.addProperty("code", 0);
        return info;
    }

    /** updateuserinfo: the profile fields that the request names. */
    void updateUserInfo(JsonObject r) throws Failure {
        JsonObject info = user(r).getAsJsonObject("info");
        for (String key : new String[]{"name", "address", "area", "description", "sex", "age"}) {
            if (r.has(key)) {
                info.add(key, r.get(key));
            }
        }
    }

    /** getconfig: the user's watches as three index-aligned arrays with upper-case keys, all values strings. */
    JsonObject config(String userid, String userkey) throws Failure {
        JsonObject user = user(object("userid", userid, "userkey", userkey));
        JsonArray bindings = new JsonArray();
        JsonArray watches = new JsonArray();
        JsonArray infos = new JsonArray();
        for (JsonObject watch : store.watches()) {
            JsonObject g = store.guardian(str(watch, "terminalid"), str(user, "userid"));
            if (g != null) {
                JsonObject c = watch.getAsJsonObject("config");
                bindings.add(object("IS_PASS", str(g, "ispass"), "TERMINAL_ID", str(g, "terminalid"),
                        "USER_TERMINAL_ID", str(g, "userterminalid"), "IS_OWNER", str(g, "isowner"),
                        "IS_DISTURB", str(g, "isdisturb")));
                watches.add(object("VIDEOTERMINALID", str(watch, "videoterminalid"), "IMEI", str(watch, "imei"),
                        "STRPARM", strParam(c), "WHITENUM", str(c, "whitenum"), "ISADDUSER", str(c, "confirmstate"),
                        "ANTIOFF", str(c, "antioff"), "PEDOMETER", str(c, "pedometer"), "SCHPOWER", str(c, "schpower"),
                        "SHAKE", str(c, "shake"), "VOLUME", str(c, "volume"), "WECHAT", str(c, "wechat"),
                        "WORKMODE", str(c, "workmode")));
                infos.add(object("NAME", str(watch, "name"), "RELATION", str(g, "relation"),
                        "BIRTHDAY", str(watch, "birthday"), "HEIGHT", str(watch, "height"), "WEIGHT", str(watch, "weight"),
                        "GENDER", str(watch, "gender"), "MOBILETYPE", str(watch, "mobiletype"), "MOBILE", str(watch, "mobile"),
                        "MOBILE2", str(watch, "mobile2"), "AREACODE", str(watch, "areacode"),
                        "AREACODE2", str(watch, "areacode2"), "NARROWIMAGEURL", str(g, "narrowimageurl")));
            }
        }
        JsonObject result = new JsonObject();
        result.add("user_terminal", bindings);
        result.add("terminal", watches);
        result.add("userterm_info", infos);
        return result;
    }

    /** The comma list whose positions LoadTerminalList2.parseStrParam reads (47 values). */
    private static String strParam(JsonObject c) {
        String[] values = new String[47];
        Arrays.fill(values, "0");
        String[] keys = {"ring_vol", "call_vol", "camera", "behavior_mode", "monitor", "check_bill", "time_set",
                "make_call", "search_terminal", "alarm", "silent", "url_download", "voice_notice", "q_a", "gps",
                "reboot", "relatives", "heart_rate", "video_jf"};
        int[] positions = {0, 1, 7, 13, 15, 16, 23, 27, 28, 29, 30, 32, 35, 36, 37, 39, 40, 41, 46};
        for (int i = 0; i < keys.length; i++) {
            values[positions[i]] = String.valueOf(str(c, keys[i]));
        }
        return String.join(",", values);
    }

    // ---- chat files (binary ports)

    /**
     * One decrypted request on a chat file port: 4 = a message from the app ([4][int32 n][n bytes
     * JSON header][file]), answered [4]; 3 / 6 = load a voice / a picture or group text by msgid
     * ([cmd][JSON]), answered [cmd][file]; 5 / 7 = the app's ack after a load, answered with
     * nothing (null). A refused request is answered [-1].
     */
    byte[] file(byte[] request, boolean group) {
        synchronized (store) {
            try {
                byte cmd = request[0];
                if (cmd == 4) {
                    int length = ByteBuffer.wrap(request, 1, 4).getInt();
                    JsonObject header = parse(new String(request, 5, length, StandardCharsets.UTF_8));
                    receive(header, Arrays.copyOfRange(request, 5 + length, request.length), group);
                    return new byte[]{4};
                }
                JsonObject param = parse(new String(request, 1, request.length - 1, StandardCharsets.UTF_8));
                if (cmd == 3 || cmd == 6) {
                    JsonObject message = store.find(group ? Store.GROUP_CHAT : Store.CHAT, str(param, "msgid"));
                    if (message != null && store.guardian(str(message, "terminalid"), str(user(param), "userid")) != null) {
                        byte[] content = store.file(str(message, "id"));
                        byte[] reply = Arrays.copyOf(new byte[]{cmd}, content.length + 1);
                        System.arraycopy(content, 0, reply, 1, content.length);
                        return reply;
                    }
                } else if (cmd == 5 || cmd == 7) {
                    return null;
                }
            } catch (Failure | RuntimeException e) {
                // refused below
            }
            return new byte[]{-1};
        }
    }

    /** Single chat: {userkey,userid,terminalid,time(ms)}; group: {userkey,userid,filetype,terminalid,timestr}. */
    private void receive(JsonObject header, byte[] content, boolean group) throws Failure {
        String terminalid = str(watch(header), "terminalid");
        String userid = str(header, "userid");
        if (group) {
            long millis;
            try {
                millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.valueOf(str(header, "timestr"))).getTime();
            } catch (ParseException e) {
                millis = System.currentTimeMillis();
            }
            store.addGroupChat(terminalid, userid, num(header, "filetype"), content, millis);
        } else {
            long millis = header.has("time") ? header.get("time").getAsLong() : System.currentTimeMillis();
            JsonObject message = object("from", userid, "to", terminalid, "type", 0, "time", Store.time(millis));
            store.saveWithFile(Store.CHAT, terminalid, message, content);
        }
    }

    // ---- helpers

    /** The account named by userkey (and userid when the request has one). */
    JsonObject user(JsonObject r) throws Failure {
        JsonObject user = store.userByKey(str(r, "userkey"));
        String userid = str(r, "userid");
        if (user == null || (userid != null && !userid.equals(str(user, "userid")))) {
            throw new Failure(2, "userkey invalid, please sign in again");
        }
        return user;
    }

    /** The watch named by terminalid, if the requesting user is one of its guardians. */
    JsonObject watch(JsonObject r) throws Failure {
        if (store.guardian(str(r, "terminalid"), str(user(r), "userid")) == null) {
            throw new Failure(3, "watch not bound to this account");
        }
        return store.watch(str(r, "terminalid"));
    }

    /** The requesting user's binding to a watch, named by its userterminalid. */
    private JsonObject ownGuardian(JsonObject r, String userterminalid) throws Failure {
        JsonObject guardian = store.guardianByUserTerminalId(userterminalid);
        if (guardian == null || !str(guardian, "userid").equals(str(user(r), "userid"))) {
            throw new Failure(3, "no such watch: " + userterminalid);
        }
        return guardian;
    }

    /** The request without cmd and credentials: what a save or update keeps. */
    private static JsonObject fields(JsonObject r) {
        JsonObject fields = r.deepCopy();
        for (String key : new String[]{"cmd", "userkey", "userid", "channel"}) {
            fields.remove(key);
        }
        return fields;
    }

    static JsonObject parse(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement value = o == null ? null : o.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static JsonObject pick(JsonObject source, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            if (source.has(key)) {
                copy.add(key, source.get(key).deepCopy());
            }
        }
        return copy;
    }

    /** A JSON object from key, value pairs (String or Number values; nulls are left out). */
    static JsonObject object(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value != null) {
                o.add((String) pairs[i], value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive(value.toString()));
            }
        }
        return o;
    }
}
