/*
 * Asks for a terminal's current location over a persistent string socket and delivers the replies
 * as an RxJava stream. The constructor serialises the request and heartbeat JSON once. Each
 * requestLocation call makes a new RequestLocation, whose subscribe connects, starts a one-second
 * timer that counts down a shared timeout and sends heartbeats, writes the request, and reads
 * replies. State 2 emits an interim result and extends the timeout; states 0–1 emit a location and
 * states 3–5 emit a power-off result, and both of those complete the stream. The timer is disposed
 * when the stream is disposed or terminates.
 */
package com.obdevex.kids.logic;

import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.NetworkException;
import com.obdevex.kids.network.codec.CoderFactory;
import com.obdevex.kids.network.request.HeartParams;
import com.obdevex.kids.network.request.LocationActiveParams;
import com.obdevex.kids.network.response.LocationActiveResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.socket.SecureStringSocketEngine;
import com.obdevex.kids.utils.IOUtil;
import com.obdevex.kids.utils.NetUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class TerminalLocationClient {
    /**
     * Both bodies are built once and reused by every requestLocation call on this instance.
     */
    private final String json;
    private final String heart;

    public TerminalLocationClient(final String userkey, final String userid, final String userterminalid) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        json = networkClient.getGson().toJson(new LocationActiveParams(userkey, userid, userterminalid));
        heart = networkClient.getGson().toJson(new HeartParams(userkey, userid));
    }

    public ObservableSource<LocationActiveResult.Result> requestLocation() {
        // With no connectivity the stream fails with NetworkException at once, and no socket is
        // opened.
        if (!NetUtil.checkNet(MyApplication.getInstance())) return Observable.error(new NetworkException());
        // A fresh request per call gives each subscription its own countdown and timer.
        final RequestLocation request = new RequestLocation(json, heart);
        // Both hooks dispose the timer; the null check and reset make it harmless when both run.
        return Observable.create(request).doOnDispose(new Action() {
            @Override
            public void run() throws Exception {
                if (request.timer != null) {
                    request.timer.dispose();
                    request.timer = null;
                }
            }
        }).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                if (request.timer != null) {
                    request.timer.dispose();
                    request.timer = null;
                }
            }
        }).compose(new ThreadTransformer<LocationActiveResult.Result>());
    }

    static class RequestLocation implements ObservableOnSubscribe<LocationActiveResult.Result> {
        private final String json;
        private final String heart;
        /**
         * Seconds left before the timer disconnects; starts at 15 and grows by 60 per state-2
         * reply. It is atomic because the timer thread decrements it while the reading thread adds
         * to it.
         */
        private final AtomicLong timeout = new AtomicLong(15);
        /**
         * Set in subscribe and read by the hooks in requestLocation.
         */
        Disposable timer;

        public RequestLocation(final String json, final String heart) {
            this.json = json;
            this.heart = heart;
        }

        @Override
        public void subscribe(@NonNull final ObservableEmitter<LocationActiveResult.Result> e) throws Exception {
            NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
            CoderFactory coderFactory = networkClient.getCoderFactory();
            final SecureStringSocketEngine engine = new SecureStringSocketEngine("app.vendor.example", 11645, coderFactory, true);
            try {
                engine.connect();
            } catch (IOException e1) {
                //socket创建失败
                engine.disconnect();
                // The error is emitted only if the subscriber is still attached; the same check
                // guards every emission below.
                if (!e.isDisposed()) e.onError(new NetworkException());
                return;
            }

            // Ticks run 0, 1, 2, … once per second; without extensions the counter hits −1 at tick
            // 15 and disconnects on every later tick. While time remains, a heartbeat is sent on
            // ticks 10, 20, 30 and so on.
            timer = Observable.interval(1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                @Override
                public void accept(@NonNull Long tick) throws Exception {
                    if (timeout.decrementAndGet() < 0) {
                        //超时后主动断开连接
                        engine.disconnect();
                    } else if (tick != 0 && (tick % 10) == 0) {
                        IOUtil.write(engine, heart);
                    }
                }
            });
            e.setCancellable(IOUtil.closeOnCancel(timer, engine));

            // The request is sent only once the timer is running, so the countdown also covers the
            // wait for the first reply.
            IOUtil.write(engine, json);

            final Gson gson = MyApplication.getInstance().getNetworkClient().getGson();
            while (true) {
                String reply = IOUtil.read(engine);
                if (reply == null) {
                    //socket被中断
                    engine.disconnect();
                    if (!e.isDisposed()) e.onError(new NetworkException());
                    break;
                } else {
                    // A reply that arrives after cancellation is dropped, and nothing more is
                    // emitted.
                    if (e.isDisposed()) {
                        //订阅已取消
                        engine.disconnect();
                        break;
                    }

                    LocationActiveResult result = gson.fromJson(reply, LocationActiveResult.class);
                    // Replies with a nonzero code are skipped, and reading continues.
                    if (result.code == 0) {
                        boolean finished = true;
                        switch (result.result.state) {
                            case 0:
                            case 1:
                                engine.disconnect();
                                LocationResult.Data content = result.result.content;
                                // Coordinates arrive as integers scaled by 10^6, e.g. 22543096
                                // becomes 22.543096.
                                content.latLng = new LatLng(content.googleLat / 1E6, content.googleLng / 1E6);

                                //尝试获取地址文字描述
                                content.address = GeocodeService.getInstance().aMapRegeocodeSearch(content.latLng.latitude, content.latLng.longitude);
                                break;
                            case 2:
                                finished = false;
                                // Each state-2 reply buys 60 more seconds and keeps the loop
                                // reading instead of completing.
                                timeout.addAndGet(60);
                                result.result.isOnLine = true;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                // States 3, 4 and 5 all end the request, flagged as powered off.
                                engine.disconnect();
                                result.result.isPowerOff = true;
                                break;
                            default:
                                // This continue applies to the while loop, so an unknown state
                                // neither emits nor ends the stream.
                                continue;
                        }
                        if (!e.isDisposed()) e.onNext(result.result);
                        if (finished) break;
                    }
                }
            }

            // Also reached after the error branch; the emitter counts as disposed after onError,
            // so completion is not sent twice.
            if (!e.isDisposed()) e.onComplete();
        }
    }
}
