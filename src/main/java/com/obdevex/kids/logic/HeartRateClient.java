/*
 * Runs a heart-rate query over its own secure socket connection instead of NetworkClient's
 * blocking request. queryHeartRate wraps a fresh RequestHeartRate in an Observable. On
 * subscription it connects, sends the prebuilt query JSON, and reads replies until the device
 * reports a final state or a read returns null. A one-second timer runs beside the read loop: it
 * sends the heartbeat JSON every ten ticks and disconnects the engine once a countdown runs out.
 * Both JSON strings are built once in the constructor, so one client can start repeated queries
 * with the same identifiers.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.NetworkException;
import com.obdevex.kids.network.codec.CoderFactory;
import com.obdevex.kids.network.request.HeartParams;
import com.obdevex.kids.network.request.HeartRateActiveParams;
import com.obdevex.kids.network.response.HeartRateActiveResult;
import com.obdevex.kids.network.socket.SecureStringSocketEngine;
import com.obdevex.kids.utils.IOUtil;
import com.obdevex.kids.utils.NetUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class HeartRateClient {
    private final String json;
    private final String heart;

    public HeartRateClient(String userkey, String userid, String terminalid) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        // Serialized with the NetworkClient's Gson at construction, so later changes to the
        // identifiers need a new client.
        this.json = networkClient.getGson().toJson(new HeartRateActiveParams(userkey, userid, terminalid));
        this.heart = networkClient.getGson().toJson(new HeartParams(userkey, userid));
    }

    public Observable<HeartRateActiveResult.Result> queryHeartRate() {
        Observable<HeartRateActiveResult.Result> observable;
        // With no network the Observable fails at once with NetworkException, without opening a
        // socket.
        if (!NetUtil.checkNet(MyApplication.getInstance())) {
            observable = Observable.error(new NetworkException());
        } else {
            RequestHeartRate request = new RequestHeartRate(json, heart);
            observable = Observable.create(request)
                    .doOnDispose(new Action() {
                        @Override
                        public void run() throws Exception {
                            if (request.timer != null) {
                                request.timer.dispose();
                                request.timer = null;
                            }
                        }
                    })
                    .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            if (request.timer != null) {
                                request.timer.dispose();
                                request.timer = null;
                            }
                        }
                    })
                    .compose(new ThreadTransformer<HeartRateActiveResult.Result>());
        }
        return observable;
    }

    static class RequestHeartRate implements ObservableOnSubscribe<HeartRateActiveResult.Result> {
        private final String json;
        private final String heart;
        /**
         * Assigned in subscribe after a successful connect and cleared by the hooks in
         * queryHeartRate.
         */
        Disposable timer;
        /**
         * Counts down in seconds. The timer thread decrements it and the read loop extends it,
         * hence atomic.
         */
        private final AtomicLong timeout = new AtomicLong(15);

        public RequestHeartRate(String json, String heart) {
            this.json = json;
            this.heart = heart;
        }

        @Override
        public void subscribe(@NonNull final ObservableEmitter<HeartRateActiveResult.Result> e) throws Exception {
            CoderFactory coderFactory = MyApplication.getInstance().getNetworkClient().getCoderFactory();
            // A failed connect disconnects the engine and reports NetworkException only if the
            // subscriber is still there, then returns before the timer starts.
            final SecureStringSocketEngine engine = new SecureStringSocketEngine("app.kids.example", 11645, coderFactory, true);
            try {
                engine.connect();
            } catch (IOException e1) {
                engine.disconnect();
                if (!e.isDisposed()) {
                    e.onError(new NetworkException());
                }
                return;
            }
            // Ticks start at 0. With 15 in the counter the value first drops below zero on tick
            // 15, about sixteen seconds in, unless state-2 replies extend it. Heartbeats go out on
            // ticks 10, 20 and so on, and never once the countdown is negative.
            timer = Observable.interval(1L, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                @Override
                public void accept(@NonNull Long tick) throws Exception {
                    if (timeout.decrementAndGet() < 0) {
                        engine.disconnect();
                    } else if (tick != 0 && (tick % 10 == 0)) {
                        IOUtil.write(engine, heart);
                    }
                }
            });
            // Registered before the first write, so a dispose during the blocking loop reaches
            // IOUtil.closeOnCancel with both the timer and the engine.
            e.setCancellable(IOUtil.closeOnCancel(timer, engine));
            IOUtil.write(engine, json);
            Gson gson = MyApplication.getInstance().getNetworkClient().getGson();
            while (true) {
                String reply = IOUtil.read(engine);
                if (reply != null) {
                    // Disposal is noticed only after a reply arrives, so a dispose during a
                    // blocked read waits for that read to finish.
                    if (e.isDisposed()) {
                        engine.disconnect();
                        break;
                    }
                    HeartRateActiveResult result = gson.fromJson(reply, HeartRateActiveResult.class);
                    // Replies with a nonzero code, or a state outside 0 to 5, are ignored and the
                    // loop reads again.
                    if (result.code == 0) {
                        switch (result.result.state) {
                            case 0:
                            case 1:
                                //返回查询结果
                                engine.disconnect();
                                if (!e.isDisposed()) {
                                    e.onNext(result.result);
                                    e.onComplete();
                                }
                                return;
                            case 2:
                                //在线状态延时
                                timeout.addAndGet(60);
                                result.result.isOnLine = true;
                                if (!e.isDisposed()) {
                                    e.onNext(result.result);
                                }
                                break;
                            case 3:
                            case 4:
                            case 5:
                                //返回查询失败原因提示
                                engine.disconnect();
                                // States 3 to 5 are emitted flagged isPowerOff and then completed.
                                result.result.isPowerOff = true;
                                if (!e.isDisposed()) {
                                    e.onNext(result.result);
                                    e.onComplete();
                                }
                                return;
                        }
                    }
                } else {
                    // A null read ends the loop with NetworkException; this is also how the query
                    // fails after the countdown disconnects the engine.
                    engine.disconnect();
                    if (!e.isDisposed()) {
                        e.onError(new NetworkException());
                    }
                    break;
                }
            }
        }
    }
}
