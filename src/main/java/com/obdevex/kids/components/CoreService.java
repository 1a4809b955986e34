/*
 * Bound service that keeps one selected child terminal's location, step count and weather up to
 * date and pushes them to client Messengers. Clients reach it only through Message codes
 * dispatched in handleMessage: they register or unregister reply Messengers, hand over a terminal
 * list that drives the periodic push pull, or select the terminal to watch. Selecting a terminal
 * replays cached results younger than 40 seconds and otherwise starts a timer. Each tick makes
 * blocking socket requests off the main thread, then posts each result back to the main thread,
 * where it is cached per terminal id and sent to every listener in the matching set. Weather is
 * fetched after each new location and reused for up to an hour per terminal and district.
 */
package com.obdevex.kids.components;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v4.util.SimpleArrayMap;

import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.base.IHandler;
import com.obdevex.kids.base.StaticHandler;
import com.obdevex.kids.entities.HFForecastWeather;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.logic.GeocodeService;
import com.obdevex.kids.logic.GetMinorData;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.LocationParams;
import com.obdevex.kids.network.request.QueryStepDayListParams;
import com.obdevex.kids.network.request.SyncTimeParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.network.socket.BetterSocketEngine;
import com.obdevex.kids.network.socket.StringSocketEngine;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.ThreadTransformer;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself as the IHandler of the StaticHandler behind mMessenger, so client messages arrive
 * in handleMessage below.
 */
public class CoreService extends Service implements IHandler {
    //2、注册位置信息事件监听
    //5、注册计步信息事件监听
    //3、取消注册位置息事件监听
    //6、取消注册计步信息事件监听
    //1、本地最近访问的儿童列表信息，专门用来获取离线推送数据
    //7、查询天气信息的返回
    //8、获取儿童实时位置信息的返回
    public static final int MSG_REGISTER_LISTENER = 1001;
    public static final int MSG_REGISTER_LOCATION_LISTENER = 1002;
    public static final int MSG_REGISTER_PEDOMETER_LISTENER = 1003;
    public static final int MSG_UN_REGISTER_LISTENER = 1004;
    public static final int MSG_WHAT_TERMINAL_LIST = 1000;
    public static final int MSG_SET_SELECTED_TERMINAL = 1005;
    public static final int MSG_LOCATION_CALL_BACK = 1006;
    public static final int MSG_PEDOMETER_CALL_BACK = 1007;
    public static final int MSG_WEATHER_CALL_BACK = 1008;


    private NetworkClient networkClient;
    private String userid;

    private String userkey;
    /**
     * 3,600,000 ms, the longest a cached Weather is reused by getWeather before it is fetched
     * again.
     */
    private static final long ONE_HOUR = 1 * 60 * 60 * 1000;
    /**
     * 40,000 ms, used both as the period of the refresh timer and as the age under which cached
     * location and step data count as fresh enough to replay without restarting the timer.
     */
    private static final long REFRESH_INTERVAL = 40 * 1000;
    /**
     * Bundle key for every payload in both directions: the incoming terminal array or selected
     * terminal, and the outgoing location, step or weather parcel.
     */
    public static final String PARAM_1 = "param_1";
    private final Messenger mMessenger = new Messenger(new StaticHandler(this));
    /**
     * Location listeners also receive weather replies; being sets, a Messenger registered twice is
     * held once and gets one copy of each reply.
     */
    private Set<Messenger> locationListeners = new HashSet<>();
    private Set<Messenger> pedometerListeners = new HashSet<>();
    /**
     * Last location per terminal id, written only on the main thread in onLocationChange; its
     * refreshTimeMillis drives the 40-second freshness check.
     */
    private SimpleArrayMap<String, LocationResult.Data> lastLocation = new SimpleArrayMap<>();
    private SimpleArrayMap<String, QueryStepDayListResult.Data> lastPedometer = new SimpleArrayMap<>();
    // Written by the refresh timer's thread and read on the main thread
    private Map<String, Weather> lastWeather = new ConcurrentHashMap<>();
    private Disposable pushDataTimer;
    private Disposable refreshTimer;
    /**
     * Stays null until MSG_SET_SELECTED_TERMINAL arrives, so every reply helper checks it first;
     * the refresh tick reads it again on each run.
     */
    private Terminal selectedTerminal;//获取儿童位置信息，儿童计步信息，儿童天气信息
    /**
     * Time of the last time-sync request per terminal id, used by syncTime to throttle repeats.
     */
    private SimpleArrayMap<String, Long> syncTimeInfo = new SimpleArrayMap<>();
    /**
     * Produces the same yyyy-MM-dd text that getTodayStep compares against each day entry's time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients talk to the service only through this Messenger; no other binder is exposed.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The user id and key are read once here and reused for every request the service sends.
        networkClient = MyApplication.getInstance().getNetworkClient();
        AppDefault appDefault = new AppDefault();
        userid = appDefault.getUserid();
        userkey = appDefault.getUserkey();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing both timers stops further ticks; work already posted to the main thread can
        // still run.
        stopAllTimer();
        locationListeners.clear();
        pedometerListeners.clear();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_WHAT_TERMINAL_LIST:
                // The array is handed to resetPushDataTimer, which also restarts the push polling.
                Terminal[] terminals = (Terminal[]) msg.getData().getParcelableArray(PARAM_1);
                resetPushDataTimer(terminals);
                break;
            case MSG_REGISTER_LISTENER:
                // A full registration also asks the watch to sync its clock, throttled to once per
                // 10 seconds per terminal.
                syncTime();
                // add returns false for a Messenger already present, so cached data is replayed
                // only to a newly added listener and not on every repeat registration.
                if (locationListeners.add(msg.replyTo)) {
                    tryLocationReply(msg.replyTo);
                    tryWeatherReply(msg.replyTo);
                }
                if (pedometerListeners.add(msg.replyTo)) {
                    tryPedometerReply(msg.replyTo);
                }
                break;
            case MSG_REGISTER_LOCATION_LISTENER:
                if (locationListeners.add(msg.replyTo)) {
                    tryLocationReply(msg.replyTo);
                    tryWeatherReply(msg.replyTo);
                }
                break;
            case MSG_REGISTER_PEDOMETER_LISTENER:
                if (pedometerListeners.add(msg.replyTo)) {
                    tryPedometerReply(msg.replyTo);
                }
                break;
            case MSG_UN_REGISTER_LISTENER:
                // Removing from both sets undoes either kind of registration; removing an unknown
                // Messenger does nothing.
                locationListeners.remove(msg.replyTo);
                pedometerListeners.remove(msg.replyTo);
                break;
            case MSG_SET_SELECTED_TERMINAL:
                // The sender is added without an immediate replay, because
                // resetLocationAndPedometerTimer below replays fresh cached data to all listeners.
                locationListeners.add(msg.replyTo);
                pedometerListeners.add(msg.replyTo);
                // Must be stored before syncTime and resetLocationAndPedometerTimer, which both
                // read selectedTerminal.
                selectedTerminal = msg.getData().getParcelable(PARAM_1);
                syncTime();
                resetLocationAndPedometerTimer();
                break;
        }
    }

    private void syncTime() {
        // Skipped with no terminal selected or when its workmode is the literal "4@0".
        if (selectedTerminal != null && !"4@0".equals(selectedTerminal.workmode)) {
            Long lastSyncTime = syncTimeInfo.get(selectedTerminal.terminalid);
            long currentTimeMillis = System.currentTimeMillis();
            // Example: a sync sent at t is skipped for a registration at t+4 s and sent again at
            // t+11 s.
            if (lastSyncTime == null || currentTimeMillis - lastSyncTime > 10 * 1000) {//10秒内不要重复同步时间
                // The time is recorded before the request is made, so even a failed request holds
                // off the next attempt for 10 seconds.
                syncTimeInfo.put(selectedTerminal.terminalid, currentTimeMillis);
                // Fire-and-forget: the observer ignores the result, any error and completion
                // alike.
                networkClient.socketRequest(BasicResult.class, new SyncTimeParams(userkey, userid, selectedTerminal.terminalid)).compose(new ThreadTransformer<BasicResult>()).subscribe(new Observer<BasicResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull BasicResult basicResult) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        }
    }

    private void tryWeatherReply(Messenger replyTo) {
        // Cached weather is replayed whatever its age; the one-hour limit only matters when
        // getWeather runs.
        if (selectedTerminal != null) {
            Weather weather = lastWeather.get(selectedTerminal.terminalid);
            if (weather != null) {
                weatherReply(replyTo, weather);
            }
        }
    }

    private void tryPedometerReply(Messenger replyTo) {
        // Step data is replayed only for terminals whose pedometer flag is 1.
        if (selectedTerminal != null && selectedTerminal.pedometer == 1) {
            QueryStepDayListResult.Data data = lastPedometer.get(selectedTerminal.terminalid);
            if (data != null) {
                pedometerReply(replyTo, data);
            }
        }
    }

    private void tryLocationReply(Messenger replyTo) {
        if (selectedTerminal != null) {
            LocationResult.Data data = lastLocation.get(selectedTerminal.terminalid);
            if (data != null) {
                locationReply(replyTo, data);
            }
        }
    }

    private void stopAllTimer() {
        // Null checks allow this to run even when a timer was never started.
        if (pushDataTimer != null && !pushDataTimer.isDisposed()) {
            pushDataTimer.dispose();
        }
        if (refreshTimer != null && !refreshTimer.isDisposed()) {
            refreshTimer.dispose();
        }
    }


    private void resetPushDataTimer(final Terminal[] terminals) {//静默处理，没有回调，放在子线程运行
        // GetMinorData runs on the network I/O executor with no callback, so the handler thread is
        // not blocked.
        NetworkClient.ioExecutor.execute(new GetMinorData(terminals));
        // Disposing the previous subscription keeps a single push timer alive however often a
        // terminal list arrives.
        if (pushDataTimer != null && !pushDataTimer.isDisposed()) {
            pushDataTimer.dispose();
        }
        // 3秒后首次拉取推送数据，之后每80秒拉取一次
        pushDataTimer = Observable.interval(3000, 80000, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(@NonNull Long aLong) throws Exception {
                Logger.i("定时刷新---推送");
                PushManager.getPushData();
            }
        });
    }

    private void resetLocationAndPedometerTimer() {
        boolean locationFlag = true;
        boolean pedometerFlag = true;
        // Fresh cached location is pushed to every location listener right away and clears
        // locationFlag so no refresh is forced for it.
        LocationResult.Data data = lastLocation.get(selectedTerminal.terminalid);
        // Example: data refreshed 25 s ago is replayed; at 45 s it is older than 40 s and the
        // timer is restarted.
        if (data != null && (System.currentTimeMillis() - data.refreshTimeMillis) < REFRESH_INTERVAL) {
            for (Messenger listener : locationListeners) {
                locationReply(listener, data);
            }
            locationFlag = false;
        }
        // Weather goes to location listeners whatever its age, since it is refetched with each new
        // location.
        Weather weather = lastWeather.get(selectedTerminal.terminalid);
        if (weather != null) {
            for (Messenger listener : locationListeners) {
                weatherReply(listener, weather);
            }
        }
        // Terminals without a pedometer never force a refresh on account of step data.
        if (selectedTerminal.pedometer == 1) {
            QueryStepDayListResult.Data pedometerData = lastPedometer.get(selectedTerminal.terminalid);
            if (pedometerData != null && (System.currentTimeMillis() - pedometerData.refreshTimeMillis) < REFRESH_INTERVAL) {
                for (Messenger listener : pedometerListeners) {
                    pedometerReply(listener, pedometerData);
                }
                pedometerFlag = false;
            }
        } else {
            pedometerFlag = false;
        }
        // When both results are fresh the running timer, if any, is left alone; because each tick
        // rereads selectedTerminal, it already polls the newly selected terminal.
        if (locationFlag || pedometerFlag) {
            if (refreshTimer != null && !refreshTimer.isDisposed()) {
                refreshTimer.dispose();
            }
            // Observable.interval emits on RxJava's computation scheduler, so the blocking
            // requests below stay off the main thread; the initial delay of 0 fires a first
            // refresh at once.
            refreshTimer = Observable.interval(0, REFRESH_INTERVAL, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
                @Override
                public void accept(@NonNull Long aLong) throws Exception {
                    // A failed tick is only logged, so the next tick still refreshes
                    try {
                        // The id is read once per tick so location, weather and step results all
                        // belong to the same terminal even if the selection changes mid-tick.
                        final String id = selectedTerminal.terminalid;
                        if (!locationListeners.isEmpty()) {
                            Logger.i("定时刷新---位置");
                            LocationResult.Data data = getLocation(id);
                            if (data != null) {
                                onLocationChange(data, id);
                                // Weather is fetched only after a location was obtained, on this
                                // same worker thread, using that location's coordinates.
                                getWeather(id, data.latLng.latitude, data.latLng.longitude);
                            }
                        }
                        // Steps are polled only when the terminal has a pedometer and someone is
                        // listening for them.
                        if (selectedTerminal.pedometer == 1 && !pedometerListeners.isEmpty()) {
                            Logger.i("定时刷新---计步");
                            QueryStepDayListResult.Data result = getPedometer(id);
                            if (result != null) {
                                onPedometerChange(result, id);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void getWeather(final String terminalid, double latitude, double longitude) {
        // Weather is requested only when the coordinates resolve to a city; both parts of the
        // returned array are used.
        String[] city = GeocodeService.getInstance().getCity(latitude, longitude);
        if (city != null) {
            Weather weather = lastWeather.get(terminalid);
            if (weather == null || System.currentTimeMillis() - weather.refreshTimeMillis >= ONE_HOUR || !weather.cityAndDistrict.equals(city[0] + city[1])) {//1、没有信息直接获取 2、大于1小时段的获取最新的 3、如果区发生变化获取最新的
                BetterSocketEngine<String> socketEngine = new BetterSocketEngine<>(new StringSocketEngine(System.getProperty("kids.weather.host", "203.0.113.10"), 11645));
                // The request JSON carries both city parts, and their concatenation, for example
                // "A" and "B" giving "AB", becomes cityAndDistrict for the next comparison.
                String json = "{\"cmd\":\"getheweatherbycity\",\"city\":\"" + city[0] + "\",\"citytwo\":\"" + city[1] + "\"}";
                String result = socketEngine.request(json);
                if (result != null) {
                    // A null reply or an unparseable one leaves the cache untouched, so the old
                    // entry is reused until a later tick succeeds.
                    final Weather weatherFromServer = parseResult(result);
                    if (weatherFromServer != null) {
                        weatherFromServer.terminalid = terminalid;
                        weatherFromServer.cityAndDistrict = city[0] + city[1];
                        weatherFromServer.refreshTimeMillis = System.currentTimeMillis();
                        // The cache is updated on this worker thread, while listeners are told on
                        // the main thread.
                        lastWeather.put(terminalid, weatherFromServer);
                        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                            @Override
                            public void run() {
                                for (Messenger listener : locationListeners) {
                                    weatherReply(listener, weatherFromServer);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private Weather parseResult(String result) {
        Weather weather = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only the first key of the top-level object and the first element of its array are
            // read.
            String key = jsonObject.keys().next();
            JSONObject cityWeather = jsonObject.getJSONArray(key).getJSONObject(0);
            JSONArray daily_forecast = cityWeather.getJSONArray("daily_forecast");
            weather = new Weather();
            weather.cityName = cityWeather.getJSONObject("basic").getString("city");

            Type type = new TypeToken<List<HFForecastWeather>>() {
            }.getType();
            String string = daily_forecast.toString();
            Logger.i(string);
            // The daily_forecast array is re-serialized and mapped by Gson into a list of
            // HFForecastWeather.
            weather.daily_forecast = networkClient.getGson().fromJson(string, type);
        } catch (Exception e) {
            e.printStackTrace();
            // Any missing field or bad JSON gives null, which getWeather treats as no result.
            weather = null;
        }
        return weather;
    }

    @Nullable
    private LocationResult.Data getLocation(String terminalid) {//耗时操作，请在IO线程中调用
        LocationParams locationParams = new LocationParams(userkey, terminalid);
        LocationResult locationResult = networkClient.socketBlockingRequest(LocationResult.class, locationParams);
        LocationResult.Data result = null;
        // Only the first entry is used; a non-zero code, a null reply or an empty result list
        // gives null.
        if (locationResult != null && locationResult.code == 0 && locationResult.result.size() != 0) {
            result = locationResult.result.get(0);
            // Coordinates arrive as integers scaled by one million, so 22543100 becomes 22.5431
            // degrees.
            result.latLng = new LatLng(result.googleLat / 1000000.0, result.googleLng / 1000000.0);
            // A second blocking call fills in a readable address for the same point.
            result.address = GeocodeService.getInstance().aMapRegeocodeSearch(result.latLng.latitude, result.latLng.longitude);
        }

        return result;
    }

    @Nullable
    private QueryStepDayListResult.Data getPedometer(String terminalid) {//耗时操作，请在IO线程中调用
        String today = dateFormat.format(new Date());
        String endtime = today + " 23:59:59";
        // Subtracting 6 days gives a range of seven calendar days including today, from 00:00:00
        // six days back to 23:59:59 today.
        String begintime = dateFormat.format(new Date(System.currentTimeMillis() - 6 * 24 * 60 * 60 * 1000)) + " 00:00:00";
        QueryStepDayListParams queryStepDayListParams = new QueryStepDayListParams(userkey, terminalid, begintime, endtime);
        QueryStepDayListResult queryStepDayListResult = networkClient.socketBlockingRequest(QueryStepDayListResult.class, queryStepDayListParams);
        QueryStepDayListResult.Data result = null;
        if (queryStepDayListResult != null && queryStepDayListResult.code == 0) {
            // The result is stamped with the terminal id and end time, plus today's count taken
            // from the day list.
            queryStepDayListResult.result.terminalid = terminalid;
            queryStepDayListResult.result.endtime = endtime;
            queryStepDayListResult.result.todayStep = getTodayStep(queryStepDayListResult.result, today);
            result = queryStepDayListResult.result;
        }
        return result;
    }

    private int getTodayStep(QueryStepDayListResult.Data result, String today) {
        int count = 0;
        if (result.daylist != null) {
            for (int i = 0, size = result.daylist.size(); i < size; i++) {
                QueryStepDayListResult.StepItem stepItem = result.daylist.get(i);
                // The first entry whose date text equals today wins; with no match or no day list
                // the count stays 0.
                if (stepItem.time.equals(today)) {
                    count = stepItem.stepcount;
                    break;
                }
            }
        }
        return count;
    }

    private void onPedometerChange(final QueryStepDayListResult.Data result, final String terminalid) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                // The time is stamped on the main thread when the result is cached, and the
                // 40-second freshness check compares against it.
                result.refreshTimeMillis = System.currentTimeMillis();
                lastPedometer.put(terminalid, result);
                for (Messenger listener : pedometerListeners) {
                    pedometerReply(listener, result);
                }
            }
        });
    }

    private void onLocationChange(final LocationResult.Data result, final String terminalid) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                result.refreshTimeMillis = System.currentTimeMillis();
                lastLocation.put(terminalid, result);
                for (Messenger listener : locationListeners) {
                    locationReply(listener, result);
                }
            }
        });
    }

    /**
     * Each reply builds a new Message carrying the parcel under PARAM_1; a failed send is only
     * printed, and the Messenger stays registered.
     */
    private void weatherReply(Messenger replyTo, Weather data) {
        Message msg;
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable(PARAM_1, data);
            msg = Message.obtain(null, MSG_WEATHER_CALL_BACK);
            msg.setData(bundle);
            replyTo.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pedometerReply(Messenger replyTo, QueryStepDayListResult.Data data) {
        Message msg;
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable(PARAM_1, data);
            msg = Message.obtain(null, MSG_PEDOMETER_CALL_BACK);
            msg.setData(bundle);
            replyTo.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void locationReply(Messenger replyTo, LocationResult.Data data) {
        Message msg;
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable(PARAM_1, data);
            msg = Message.obtain(null, MSG_LOCATION_CALL_BACK);
            msg.setData(bundle);
            replyTo.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
