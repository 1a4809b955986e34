/*
 * Loads the signed-in user's terminals as an RxJava source. subscribe re-authenticates if needed,
 * then makes blocking socket requests: first the terminal list; then, for each terminal, its
 * config, icon URL, watcher list and group info; then one batched query for per-terminal user
 * info. process joins these index-aligned results into Terminal objects and caches each one by
 * userterminalid. postResult adds local unread counts and last messages, stores the id list in
 * UserDefault and emits the list. When a request fails, postError instead rebuilds the list from
 * that cache using the stored ids, so subscribers get an older list rather than an error.
 */
package com.obdevex.kids.logic;

import android.net.Uri;
import android.text.TextUtils;

import com.obdevex.kids.base.Event;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.QueryGroupInfoParams;
import com.obdevex.kids.network.request.QueryUserTerminalInfoParams;
import com.obdevex.kids.network.request.QueryWatcherListParams;
import com.obdevex.kids.network.request.TerminalConfigParams;
import com.obdevex.kids.network.request.TerminalListParams;
import com.obdevex.kids.network.response.QueryGroupInfoResult;
import com.obdevex.kids.network.response.QueryUserTerminalInfoResult;
import com.obdevex.kids.network.response.QueryWatcherListResult;
import com.obdevex.kids.network.response.TerminalConfigResult;
import com.obdevex.kids.network.response.TerminallistResult;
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

/**
 * All work, network and database included, runs synchronously on whatever thread subscribes.
 */
public class LoadTerminalList implements ObservableOnSubscribe<List<Terminal>> {

    /**
     * Requests go out strictly one after another and each one blocks; nothing is emitted until
     * every request has succeeded or one has failed.
     */
    @Override
    public void subscribe(@NonNull ObservableEmitter<List<Terminal>> e) throws Exception {
        AppDefault appDefault = new AppDefault();
        String userid = appDefault.getUserid();
        String userKey = appDefault.getUserkey();

        UserDefault userDefault = new UserDefault(userid);

        // Login runs only when the application does not already count as logged in. Auth type 0
        // uses the stored login username, password and country; any other type calls eiotAuth with
        // a different set of arguments.
        if (!MyApplication.getInstance().isLogin) {
            Observable<Boolean> auth;
            AuthService authService = new AuthService();

            int authype = userDefault.getAuthType();
            if (authype == 0) {
                //eiot登录
                if ("com.selravan.kids.boxin".equals("com.selravan.kids.boxin")) {
                    try {
                        // The login service is looked up by reflection. If the class or method is
                        // missing, or the call throws, the catch falls back to
                        // AuthService.eiotAuth with the same arguments.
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
                // blockingFirst waits for the first login result. A false result posts LOGIN_ERROR
                // on the EventBus and returns without calling onNext or onComplete. An exception
                // is only logged, and loading continues as though login had worked.
                if (!auth.blockingFirst()) {
                    EventBus.getDefault().post(Event.LOGIN_ERROR);
                    return;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();

        TerminalListParams terminalListParams = new TerminalListParams(userKey, userid);
        TerminallistResult terminallistResult = networkClient.socketBlockingRequest(TerminallistResult.class, terminalListParams);

        // A null result or a nonzero code counts as failure; postError then serves the cached
        // list.
        if (terminallistResult == null || terminallistResult.code != 0) {
            postError(e, userDefault);
            return;
        }

        int terminalCount = terminallistResult.result.size();

        // An empty list is a valid result. postResult clears the stored id list and emits an empty
        // list, and no per-terminal request is made.
        if (terminalCount == 0) {
            postResult(e, userDefault, new ArrayList<Terminal>());
            return;
        }

        // These four arrays are filled at index i in step with terminallistResult.result, which
        // lets process join them by position.
        String[] urls = new String[terminalCount];
        TerminalConfigResult[] configResults = new TerminalConfigResult[terminalCount];
        QueryWatcherListResult[] guardianResults = new QueryWatcherListResult[terminalCount];
        QueryGroupInfoResult[] groupInfoResults = new QueryGroupInfoResult[terminalCount];

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < terminalCount; i++) {
            TerminallistResult.Terminal terminal = terminallistResult.result.get(i);
            // Builds a comma-led id list for the batched info query; for example, ids a and b give
            // ",a,b".
            builder.append(",").append(terminal.userterminalid);

            TerminalConfigParams terminalConfigParams = new TerminalConfigParams(userKey, terminal.terminalid);
            configResults[i] = networkClient.socketBlockingRequest(TerminalConfigResult.class, terminalConfigParams);
            // One failed per-terminal request abandons the whole load, and the terminals fetched
            // so far are discarded in favour of the cache.
            if (configResults[i] == null || configResults[i].code != 0) {
                postError(e, userDefault);
                return;
            }

            // The icon URL is not checked here; when it is empty, process falls back to a default
            // icon.
            urls[i] = TerminalIconService.getIconUrl(userKey, terminal.userterminalid);

            QueryWatcherListParams queryWatcherListParams = new QueryWatcherListParams(userKey, terminal.terminalid);
            guardianResults[i] = networkClient.socketBlockingRequest(QueryWatcherListResult.class, queryWatcherListParams);
            if (guardianResults[i] == null || guardianResults[i].code != 0) {
                postError(e, userDefault);
                return;
            }

            QueryGroupInfoParams queryGroupInfoParams = new QueryGroupInfoParams(userKey, terminal.terminalid);
            groupInfoResults[i] = networkClient.socketBlockingRequestNew(QueryGroupInfoResult.class, queryGroupInfoParams);
            if (groupInfoResults[i] == null || groupInfoResults[i].code != 0) {
                postError(e, userDefault);
                return;
            }

        }

        // Drops the leading comma, so ",a,b" becomes "a,b". There is always a comma to drop,
        // because terminalCount is at least 1 at this point.
        builder.deleteCharAt(0);
        QueryUserTerminalInfoParams queryUserTerminalInfoParams = new QueryUserTerminalInfoParams(userKey, builder.toString());
        QueryUserTerminalInfoResult queryUserTerminalInfoResult = networkClient.socketBlockingRequest(QueryUserTerminalInfoResult.class, queryUserTerminalInfoParams);

        // The size check matters because process reads this info list with the same index as the
        // terminal list, and a shorter list would throw there.
        if (queryUserTerminalInfoResult == null || queryUserTerminalInfoResult.code != 0 || terminalCount != queryUserTerminalInfoResult.result.size()) {
            postError(e, userDefault);
            return;
        }

        List<Terminal> list = process(terminallistResult, queryUserTerminalInfoResult, configResults, urls, guardianResults, groupInfoResults);
        Logger.i("LoadTerminalList complete, terminals count: " + list.size());
        postResult(e, userDefault, list);
    }

    /**
     * Saves the emitted terminals' ids as a semicolon-joined string, which postError later splits
     * to find cached entries; for example, ids a and b give "a;b". An empty list stores null
     * instead. For each terminal, unread counts, last messages and the group do-not-disturb flag
     * are read from local storage here. The cache was written earlier in process, so these values
     * are not in the cached copy.
     */
    private void postResult(ObservableEmitter<List<Terminal>> e, UserDefault userDefault, List<Terminal> list) {

        if (list.size() == 0) {
            userDefault.setTerminals(null);
        } else {

            StringBuilder builder = new StringBuilder();
            for (Terminal terminal : list) {
                builder.append(";").append(terminal.userterminalid);

                terminal.singleChatCount = DbManager.querySingleUnReadMessageCount(terminal.terminalid);
                terminal.groupChatCount = DbManager.queryGroupUnReadMessageCount(terminal.terminalid);
                terminal.lastGroupMessage = DbManager.queryLastGroupMessage(userDefault.getUserid(), terminal.terminalid);
                terminal.lastSingleMessage = DbManager.queryLastSingleMessage(userDefault.getUserid(), terminal.terminalid);
                terminal.groupIsDistrub = new TerminalDefault(terminal.terminalid).getGroupIsDistrub() ? 1 : 0;
            }
            builder.deleteCharAt(0);
            userDefault.setTerminals(builder.toString());
        }

        // If the subscriber has already disposed, emission is skipped, but the stored ids have
        // still been updated.
        if (!e.isDisposed()) {
            e.onNext(list);
            e.onComplete();
        }
    }

    /**
     * Recovers by splitting the stored semicolon-separated id list and loading the cached Terminal
     * for each id. Ids with no cache entry are skipped, so the result can be shorter than the id
     * list.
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
     * Builds one Terminal per listed terminal by joining entry i of the list, of the batched info
     * result and of each per-terminal array. Ids come from the list, imei and device settings from
     * the config, profile fields from the info, and guardians and groups from their own queries.
     */
    private List<Terminal> process(TerminallistResult terminallistResult, QueryUserTerminalInfoResult queryUserTerminalInfoResult, TerminalConfigResult[] configResults, String[] urls, QueryWatcherListResult[] guardianResults, QueryGroupInfoResult[] groupInfoResults) {
        ArrayList<Terminal> list = new ArrayList<>();

        int count = terminallistResult.result.size();
        for (int i = 0; i < count; i++) {
            TerminalConfigResult.Data config = configResults[i].result;
            TerminallistResult.Terminal listed = terminallistResult.result.get(i);
            QueryUserTerminalInfoResult.Data info = queryUserTerminalInfoResult.result.get(i);

            Terminal terminal = new Terminal();
            terminal.groupInfos = groupInfoResults[i].result;
            terminal.guardians = guardianResults[i].result;

            terminal.terminalid = listed.terminalid;
            terminal.userterminalid = listed.userterminalid;
            terminal.videoterminalid = listed.videoterminalid;
            terminal.isowner = listed.isowner;

            terminal.imei = config.imei;
            terminal.name = info.name;
            terminal.relation = info.relation;
            terminal.birthday = info.birthday;
            terminal.height = info.height;
            terminal.weight = info.weight;
            terminal.gender = info.gender;
            terminal.mobiletype = info.mobiletype;
            terminal.mobile = info.mobile;
            terminal.mobile2 = info.mobile2;
            terminal.areacode = info.areacode;
            terminal.areacode2 = info.areacode2;

            // With no icon URL, the default icon is chosen from imei and gender, so both must
            // already be set at this point.
            if (TextUtils.isEmpty(urls[i])) {
                int defaultIcon = Controller.getDefaultIcon(terminal.imei, terminal.gender);
                terminal.icon = ImageUris.getResUri(defaultIcon);
            } else {
                terminal.icon = Uri.parse(urls[i]);
            }


            terminal.whitenum = config.whitenum;
            terminal.confirmstate = config.confirmstate;
            terminal.antioff = config.antioff;
            terminal.pedometer = config.pedometer;
            terminal.schpower = config.schpower;
            terminal.shake = config.shake;
            terminal.volume = config.volume;
            terminal.wechat = config.wechat;
            terminal.workmode = config.workmode;
            terminal.call_vol = config.call_vol;
            terminal.ring_vol = config.ring_vol;
            terminal.camera = config.camera;
            terminal.monitor = config.monitor;
            terminal.check_bill = config.check_bill;
            terminal.time_set = config.time_set;
            terminal.make_call = config.make_call;
            terminal.search_terminal = config.search_terminal;
            terminal.alarm = config.alarm;
            terminal.silent = config.silent;
            terminal.behavior_mode = config.behavior_mode;
            terminal.url_download = config.url_download;
            terminal.voice_notice = config.voice_notice;
            terminal.q_a = config.q_a;
            terminal.gps = config.gps;
            terminal.reboot = config.reboot;
            terminal.relatives = config.relatives;
            terminal.heart_rate = config.heart_rate;
            terminal.video_jf = config.video_jf;

            // Each terminal is cached as soon as it is built, before postResult adds the locally
            // read counts and messages.
            cache(terminal);

            list.add(terminal);
        }

        return list;
    }


    /**
     * Stores the parcel-marshalled Terminal in the "network" ACache under its userterminalid, the
     * same key cachedTerminals reads. A later successful load for the same id overwrites the
     * entry.
     */
    private void cache(Terminal terminal) {
        byte[] data = ParcelableUtil.marshall(terminal);
        ACache aCache = ACache.get("network");
        aCache.put(terminal.userterminalid, data);
    }


    /**
     * Reverses cache for each id, then refreshes the locally derived fields the same way
     * postResult does, so a cached list still shows current unread counts and do-not-disturb
     * state.
     */
    private List<Terminal> cachedTerminals(String userid, String[] ids) {
        ACache aCache = ACache.get("network");
        ArrayList<Terminal> list = new ArrayList<>();

        for (int i = 0; i < ids.length; i++) {
            byte[] data = aCache.getByteArray(ids[i]);
            if (data != null) {
                Terminal terminal = ParcelableUtil.unmarshall(data, Terminal.CREATOR);

                terminal.singleChatCount = DbManager.querySingleUnReadMessageCount(terminal.terminalid);
                terminal.groupChatCount = DbManager.queryGroupUnReadMessageCount(terminal.terminalid);
                terminal.lastGroupMessage = DbManager.queryLastGroupMessage(userid, terminal.terminalid);
                terminal.lastSingleMessage = DbManager.queryLastSingleMessage(userid, terminal.terminalid);
                terminal.groupIsDistrub = new TerminalDefault(terminal.terminalid).getGroupIsDistrub() ? 1 : 0;

                list.add(terminal);
            }
        }

        return list;
    }

}
