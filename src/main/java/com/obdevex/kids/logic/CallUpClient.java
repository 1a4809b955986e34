/*
 * Places a call request to a watch over a dedicated socket and waits for its answer. callupWatch
 * serialises the call and heartbeat parameters with the shared Gson and hands them to
 * CallupRequest. Its subscribe connects, sends the call request, sends heartbeats from a
 * one-second timer, and reads replies until a logged-in or powered-off answer arrives. The timer
 * field is shared between subscribe and the dispose and terminate hooks, which stop it and clear
 * it.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.NetworkException;
import com.obdevex.kids.network.codec.CoderFactory;
import com.obdevex.kids.network.request.HeartParams;
import com.obdevex.kids.network.request.VideoCallParams;
import com.obdevex.kids.network.response.CallUpResult;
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

public class CallUpClient {

    public Observable<CallUpResult.Result> callupWatch(final String userkey, final String userid, final String terminalid) {
        // Without a network the call fails at once with NetworkException and nothing is connected.
        if (!NetUtil.checkNet(MyApplication.getInstance())) {
            return Observable.error(new NetworkException());
        }
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        String json = networkClient.getGson().toJson(new VideoCallParams(userkey, userid, terminalid));
        String heart = networkClient.getGson().toJson(new HeartParams(userkey, userid));

        final CallupRequest request = new CallupRequest(json,heart);
        // Both hooks are needed: doOnTerminate covers completion and error, and doOnDispose covers
        // a cancelling subscriber. The null check makes a second run harmless.
        return Observable.create(request).doOnDispose(new Action() {
            @Override
            public void run() throws Exception {
                if(request.timer != null){
                    request.timer.dispose();
                    request.timer = null;
                }
            }
        }).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                if(request.timer != null){
                    request.timer.dispose();
                    request.timer = null;
                }
            }
        }).compose(new ThreadTransformer<CallUpResult.Result>());
    }

    static class CallupRequest implements ObservableOnSubscribe<CallUpResult.Result> {

        private final String json;
        private final String heart;
        public CallupRequest(String json, String heart) {
            this.json = json;
            this.heart = heart;
        }

        /**
         * The timer lowers this once per tick, and it first goes negative on the 36th tick, about
         * 36 seconds after the timer starts.
         */
        private volatile long timeout = 35;
        Disposable timer;//心跳定时器
        // 发送 json 到 socket，每 10 秒发送心跳，35 秒后断开连接
        // 收到登录成功或关机状态的结果后返回
        @Override
        public void subscribe(@NonNull final ObservableEmitter<CallUpResult.Result> e) throws Exception {

            CoderFactory coderFactory = MyApplication.getInstance().getNetworkClient().getCoderFactory();

            final SecureStringSocketEngine engine = new SecureStringSocketEngine("callup-server.example", 11645, coderFactory, true);
            try {
                engine.connect();
            } catch (IOException exception) {
                engine.disconnect();
               if (!e.isDisposed()){
                   e.onError(new NetworkException());
               }
                return;
            }
            // Tick 0 only counts down. Ticks 10, 20 and 30 send a heartbeat, about 11, 21 and 31
            // seconds in. Once the count is negative, every tick disconnects the engine instead.
            timer = Observable.interval(1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                @Override
                public void accept(@NonNull Long tick) throws Exception {
                    timeout--;
                    if (timeout < 0) {
                        engine.disconnect();
                    } else if (tick == 0) {
                        return;
                    } else if ((tick % 10) == 0) {
                        IOUtil.write(engine, heart);
                    }
                }
            });
            // This is registered before the first write, so a subscriber cancelling mid-read still
            // gets the timer and socket closed.
            e.setCancellable(IOUtil.closeOnCancel(timer, engine));

            IOUtil.write(engine, json);

            Gson gson = MyApplication.getInstance().getNetworkClient().getGson();

            // Replies that do not finish the call, including any with a non-zero code, are skipped
            // and the loop reads again. The loop ends only on a null read, on disposal, or on one
            // of the two finishing answers.
            while (true) {
                String resultString = IOUtil.read(engine);

                // A null read is treated as a lost connection and reported as NetworkException
                // unless the subscriber is already gone.
                if (resultString == null) {
                    engine.disconnect();
                    if (!e.isDisposed()) {
                        e.onError(new NetworkException());
                    }
                    return;
                } else if (e.isDisposed()) {
                    engine.disconnect();
                    return;
                }

                CallUpResult result = gson.fromJson(resultString, CallUpResult.class);

                if (result.code == 0) {
                    // iflogin 1 is checked before state 2, so a reply carrying both counts as
                    // logged in and leaves isPowerOff unset.
                    if (result.result.iflogin == 1) {
                        engine.disconnect();
                        if (!e.isDisposed()) {
                            e.onNext(result.result);
                            e.onComplete();
                        }
                        return;
                    } else if (result.result.state == 2) {
                        engine.disconnect();
                        result.result.isPowerOff = true;
                        if (!e.isDisposed()) {
                            e.onNext(result.result);
                            e.onComplete();
                        }
                        return;
                    }
                }
            }
        }
    }
}
