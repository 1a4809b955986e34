/*
 * Loads the user's terminals as an RxJava source. The terminal list, device config and profile
 * come from one HTTP getconfig call parsed as JSON, and only the watcher list and group info are
 * fetched per terminal over the socket client. The response carries three arrays, user_terminal,
 * terminal and userterm_info, which are read in parallel by the same index, and only entries whose
 * IS_PASS is "1" become Terminal objects. postResult caches each terminal in the "network2"
 * ACache, stores the semicolon-joined id list and emits. When an HTTP, JSON or socket step fails,
 * postError instead emits whatever the cache holds for the previously stored ids.
 */
package com.obdevex.kids.logic;

import android.net.Uri;
import android.text.TextUtils;

import com.obdevex.kids.base.Event;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.QueryGroupInfoParams;
import com.obdevex.kids.network.request.QueryWatcherListParams;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.network.response.QueryWatcherListResult;
import com.obdevex.kids.utils.ACache;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ImageUris;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.ParcelableUtil;
import com.obdevex.kids.utils.TerminalDefault;
import com.obdevex.kids.utils.UserDefault;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * On the success and fallback paths, each subscription emits one list followed by onComplete,
 * unless the subscriber has disposed.
 */
public class LoadTerminalList2 implements ObservableOnSubscribe<List<Terminal>> {

    @Override
    public void subscribe(@NonNull ObservableEmitter<List<Terminal>> e) throws Exception {
        AppDefault appDefault = new AppDefault();
        String userid = appDefault.getUserid();
        String userKey = appDefault.getUserkey();

        UserDefault userDefault = new UserDefault(userid);

        // Re-authenticates only when not logged in. A false result posts LOGIN_ERROR and returns
        // without emitting anything; an exception is logged and loading carries on.
        if (!MyApplication.getInstance().isLogin) {
            Observable<Boolean> auth;
            AuthService authService = new AuthService();

            int authype = userDefault.getAuthType();
            if (authype == 0) {
                //eiot登录
                if ("com.selravan.kids.boxin".equals("com.selravan.kids.boxin")) {
                    try {
                        // Looks up the login service by reflection; any failure to find or call it
                        // falls back to AuthService.eiotAuth with the same arguments.
                        Class<?> xiaotaoService = Class.forName("com.obdevex.kids.XiaotaoService");
                        Method eiotAuth = xiaotaoService.getMethod("login", new Class<?>[]{String.class, String.class, String.class, boolean.class});
                        auth = (Observable<Boolean>) eiotAuth.invoke(null, new Object[]{userDefault.getLoginUsername(), userDefault.getLoginPassword(), userDefault.getLoginCountry(), true});

                    } catch (Exception exception) {
                        auth = authService.eiotAuth(userDefault.getLoginUsername(), userDefault.getLoginPassword(), userDefault.getLoginCountry(), true);
                    }
                } else {
                    auth = authService.eiotAuth(userDefault.getLoginUsername(), userDefault.getLoginPassword(), userDefault.getLoginCountry(), true);
                }
            } else {
                auth = authService.eiotAuth(userDefault.getLoginPassword(), userDefault.getDisplayUsername(), 1, true);
            }
            try {
                if (!auth.blockingFirst()) {
                    EventBus.getDefault().post(Event.LOGIN_ERROR);
                    return;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();

        // Everything from the HTTP call through postResult sits inside this try. Any exception,
        // such as a missing JSON key or an index past the end of an array, is logged and falls
        // through to postError at the end of the method.
        try {
            // The user id and key travel as query parameters of a GET request.
            String url = new StringBuilder().append("http://app1.watchservice.example:28081/api/user/getconfig?userid=")
                    .append(userid)
                    .append("&userkey=")
                    .append(userKey).toString();


            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // execute() blocks the subscribing thread. A non-successful response skips parsing and
            // reaches postError after the try.
            Response response = networkClient.okHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                String responseData = response.body().string();
                Logger.i(responseData);

                JSONObject jsonObject = new JSONObject(responseData);
                // getJSONArray throws if any of the three arrays is missing, which sends the load
                // to postError.
                JSONArray user_terminal = jsonObject.getJSONArray("user_terminal");
                JSONArray terminal_array = jsonObject.getJSONArray("terminal");
                JSONArray userterm_info = jsonObject.getJSONArray("userterm_info");

                ArrayList<Terminal> list = new ArrayList<>();
                for (int i = 0, size = user_terminal.length(); i < size; i++) {
                    JSONObject user_terminal_item = user_terminal.getJSONObject(i);
                    String is_pass = user_terminal_item.getString("IS_PASS");

                    // Entries whose IS_PASS is not exactly "1" are skipped, but i still advances.
                    // The terminal and userterm_info arrays must therefore line up with
                    // user_terminal by position; for example, if entry 0 is skipped, entry 1 still
                    // reads terminal[1] and userterm_info[1].
                    if (!"1".equals(is_pass)) {
                        continue;
                    }

                    QueryWatcherListParams queryWatcherListParams = new QueryWatcherListParams(userKey, user_terminal_item.getString("TERMINAL_ID"));
                    QueryWatcherListResult watcherListResult = networkClient.socketBlockingRequest(QueryWatcherListResult.class, queryWatcherListParams);

                    // One failed watcher or group request abandons the whole load in favour of the
                    // cached list.
                    if (watcherListResult == null || watcherListResult.code != 0) {
                        postError(e, userDefault);
                        return;
                    }

                    QueryGroupInfoParams queryGroupInfoParams = new QueryGroupInfoParams(userKey, user_terminal_item.getString("TERMINAL_ID"));
                    QueryGroupInfoResult groupInfoResult = networkClient.socketBlockingRequestNew(QueryGroupInfoResult.class, queryGroupInfoParams);

                    if (groupInfoResult == null || groupInfoResult.code != 0) {
                        postError(e, userDefault);
                        return;
                    }

                    JSONObject terminal_config = terminal_array.getJSONObject(i);

                    JSONObject terminal_userterm_info = userterm_info.getJSONObject(i);


                    Terminal terminal = new Terminal();
                    terminal.groupInfos = groupInfoResult.result;
                    terminal.guardians = watcherListResult.result;
                    // Ids are lowercased here, so the cache keys and the stored id list use
                    // lowercase ids.
                    terminal.terminalid = user_terminal_item.getString("TERMINAL_ID").toLowerCase();
                    terminal.userterminalid = user_terminal_item.getString("USER_TERMINAL_ID").toLowerCase();
                    terminal.videoterminalid = terminal_config.getString("VIDEOTERMINALID");
                    terminal.isowner = parseInt(user_terminal_item.getString("IS_OWNER"));
                    // In this loader the do-not-disturb flag comes from the server and is written
                    // back to TerminalDefault to keep the local setting in step. Neither
                    // postResult nor cachedTerminals recomputes it.
                    terminal.groupIsDistrub = parseInt(user_terminal_item.getString("IS_DISTURB"));

                    //local save groupisdistrub
                    new TerminalDefault(terminal.terminalid).setGroupIsDistrub(terminal.groupIsDistrub == 1);

                    terminal.imei = terminal_config.getString("IMEI");
                    terminal.name = terminal_userterm_info.getString("NAME");
                    terminal.relation = terminal_userterm_info.getString("RELATION");
                    terminal.birthday = terminal_userterm_info.getString("BIRTHDAY");
                    // Numeric fields go through parseInt, so an empty or non-numeric string
                    // becomes 0 instead of failing the load.
                    terminal.height = parseInt(terminal_userterm_info.getString("HEIGHT"));
                    terminal.weight = parseInt(terminal_userterm_info.getString("WEIGHT"));
                    terminal.gender = parseInt(terminal_userterm_info.getString("GENDER"));
                    terminal.mobiletype = parseInt(terminal_userterm_info.getString("MOBILETYPE"));
                    terminal.mobile = terminal_userterm_info.getString("MOBILE");
                    terminal.mobile2 = terminal_userterm_info.getString("MOBILE2");
                    terminal.areacode = terminal_userterm_info.getString("AREACODE");
                    terminal.areacode2 = terminal_userterm_info.getString("AREACODE2");

                    String icon = terminal_userterm_info.getString("NARROWIMAGEURL");
                    if (TextUtils.isEmpty(icon)) {
                        // With no narrow image URL, the default icon is picked from imei and
                        // gender, which are set just above.
                        terminal.icon = ImageUris.getResUri(Controller.getDefaultIcon(terminal.imei, terminal.gender));
                    } else {
                        terminal.icon = Uri.parse(icon);
                    }

                    // STRPARM packs further settings as comma-separated fields. parseStrParam
                    // fills the fields whose positions exist and leaves the rest at their Terminal
                    // defaults.
                    String strparm = terminal_config.getString("STRPARM");
                    parseStrParam(strparm, terminal);

                    terminal.whitenum = parseInt(terminal_config.getString("WHITENUM"));
                    terminal.confirmstate = parseInt(terminal_config.getString("ISADDUSER"));
                    terminal.antioff = parseInt(terminal_config.getString("ANTIOFF"));
                    terminal.pedometer = parseInt(terminal_config.getString("PEDOMETER"));
                    terminal.schpower = parseInt(terminal_config.getString("SCHPOWER"));
                    terminal.shake = parseInt(terminal_config.getString("SHAKE"));
                    terminal.volume = parseInt(terminal_config.getString("VOLUME"));
                    terminal.wechat = parseInt(terminal_config.getString("WECHAT"));
                    terminal.workmode = terminal_config.getString("WORKMODE");

                    list.add(terminal);
                }

                // Reached only after every accepted entry has been built. The list is empty when
                // no entry had IS_PASS "1", and postResult then clears the stored ids.
                postResult(e, userDefault, list);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        postError(e, userDefault);
    }

    /**
     * Lenient int parse: null or "" gives 0 without logging, "12" gives 12, and a non-numeric
     * value such as "12a" logs the exception and gives 0.
     */
    public static int parseInt(String value) {
        if (value == null || "".equals(value)) {
            return 0;
        }

        try {
            return Integer.parseInt(value);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return 0;
    }

    /**
     * Reads settings by fixed position in the comma-split string, guarded by the field count.
     * Nothing is set with fewer than 24 fields, and later groups need more than 32, 36, 40, 41 and
     * 46 fields. For example, a 34-field string sets the first group and make_call through
     * url_download, but leaves voice_notice onward unchanged.
     */
    private void parseStrParam(String value, Terminal terminal) {

        // String.split drops trailing empty strings, so trailing empty fields lower the count
        // these checks see.
        String[] strings = value.split(",");
        if (strings.length > 23) {
            terminal.ring_vol = parseInt(strings[0]);
            terminal.call_vol = parseInt(strings[1]);
            // camera keeps the raw string, unlike the numeric fields around it.
            terminal.camera = strings[7];
            terminal.monitor = parseInt(strings[15]);
            terminal.check_bill = parseInt(strings[16]);
            terminal.behavior_mode = parseInt(strings[13]);
            terminal.time_set = parseInt(strings[23]);

            if (strings.length > 32) {
                terminal.make_call = parseInt(strings[27]);
                terminal.search_terminal = parseInt(strings[28]);
                terminal.alarm = parseInt(strings[29]);
                terminal.silent = parseInt(strings[30]);
                terminal.url_download = parseInt(strings[32]);
            }

            if (strings.length > 36) {
                terminal.voice_notice = parseInt(strings[35]);
                terminal.q_a = parseInt(strings[36]);
            }

            if (strings.length > 40) {
                terminal.gps = parseInt(strings[37]);
                terminal.reboot = parseInt(strings[39]);
                terminal.relatives = parseInt(strings[40]);
            }

            if (strings.length > 41) {
                terminal.heart_rate = parseInt(strings[41]);
            }
            if (strings.length > 46) {
                terminal.video_jf = parseInt(strings[46]);
            }
        }
    }


    /**
     * Caches each terminal before the unread counts and last messages are read from the local
     * database. It then stores the ids joined by ";" (for example, a and b give "a;b"), which
     * postError splits again; an empty list stores null.
     */
    private void postResult(ObservableEmitter<List<Terminal>> e, UserDefault userDefault, List<Terminal> list) {

        if (list.size() == 0) {
            userDefault.setTerminals(null);
        } else {

            StringBuilder builder = new StringBuilder();
            for (Terminal terminal : list) {
                builder.append(";").append(terminal.userterminalid);

                cache(terminal);

                terminal.singleChatCount = DbManager.querySingleUnReadMessageCount(terminal.terminalid);
                terminal.groupChatCount = DbManager.queryGroupUnReadMessageCount(terminal.terminalid);
                terminal.lastGroupMessage = DbManager.queryLastGroupMessage(userDefault.getUserid(), terminal.terminalid);
                terminal.lastSingleMessage = DbManager.queryLastSingleMessage(userDefault.getUserid(), terminal.terminalid);
            }
            builder.deleteCharAt(0);
            userDefault.setTerminals(builder.toString());
        }

        // If the subscriber has already disposed, emission is skipped, while the cache and the
        // stored ids have already been written.
        if (!e.isDisposed()) {
            e.onNext(list);
            e.onComplete();
        }
    }

    /**
     * Falls back to the ids saved by the last successful postResult and emits the cached terminals
     * found for them, dropping any id with no cache entry.
     */
    private void postError(ObservableEmitter<List<Terminal>> e, UserDefault userDefault) {

        String[] ids = userDefault.getTerminals().split(";");

        List<Terminal> list = cachedTerminals(userDefault.getUserid(), ids);

        if (!e.isDisposed()) {
            e.onNext(list);
            e.onComplete();
        }
    }

    /**
     * Writes to the "network2" cache, which is separate from the "network" cache, keyed by the
     * lowercased userterminalid. The chat fields are filled only after this call, so the cached
     * copy does not carry them.
     */
    private void cache(Terminal terminal) {
        byte[] data = ParcelableUtil.marshall(terminal);
        ACache aCache = ACache.get("network2");
        aCache.put(terminal.userterminalid, data);
    }


    /**
     * Restores each cached terminal and refreshes its unread counts and last messages from the
     * database; groupIsDistrub keeps the value it had when cached.
     */
    private List<Terminal> cachedTerminals(String userid, String[] ids) {
        ACache aCache = ACache.get("network2");
        ArrayList<Terminal> list = new ArrayList<>();

        for (int i = 0; i < ids.length; i++) {
            byte[] data = aCache.getByteArray(ids[i]);
            if (data != null) {
                Terminal terminal = ParcelableUtil.unmarshall(data, Terminal.CREATOR);

                terminal.singleChatCount = DbManager.querySingleUnReadMessageCount(terminal.terminalid);
                terminal.groupChatCount = DbManager.queryGroupUnReadMessageCount(terminal.terminalid);
                terminal.lastGroupMessage = DbManager.queryLastGroupMessage(userid, terminal.terminalid);
                terminal.lastSingleMessage = DbManager.queryLastSingleMessage(userid, terminal.terminalid);

                list.add(terminal);
            }
        }

        return list;
    }

}
