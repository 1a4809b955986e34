/*
 * Sends a set-monitor request for a terminal over its own secure socket and returns the reply as
 * an RxJava Observable. setMonitor builds the JSON parameters and wraps a SetMonitorRequest. Its
 * subscribe method connects, writes the request, then reads replies until one with code 0 arrives,
 * a read returns null, or the subscriber disposes. A one-second timer started inside subscribe
 * counts down and disconnects the socket when time runs out. Both dispose and termination stop
 * that timer through the field the pipeline shares with the request.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.NetworkException;
import com.obdevex.kids.network.codec.CoderFactory;
import com.obdevex.kids.network.request.HeartParams;
import com.obdevex.kids.network.request.SetMonitorParams;
import com.obdevex.kids.network.response.SetMonitorResult;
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

/**
 * 监听客户端, 专门处理监听相关接口类
 */
public class MonitorClient {

    public Observable<SetMonitorResult.Result> setMonitor(final String userkey, final String userid,
                                                          final String terminalid, final String mobile) {
         Observable<SetMonitorResult.Result> observable;
        // With no network, the Observable fails with NetworkException as soon as it is subscribed,
        // and no socket is opened.
        if (!NetUtil.checkNet(MyApplication.getInstance())) {
            observable = Observable.error(new NetworkException());
        } else {
            NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
            final String parameter = networkClient.getGson().toJson(new SetMonitorParams(userkey, userid, terminalid, mobile));
            final String heartStr = networkClient.getGson().toJson(new HeartParams(userkey, userid));
            final SetMonitorRequest request = new SetMonitorRequest(parameter, heartStr);
            // Nothing is sent until something subscribes; each subscription runs
            // SetMonitorRequest.subscribe again.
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
                    .compose(new ThreadTransformer<SetMonitorResult.Result>());
        }
        return observable;
    }

    static class SetMonitorRequest implements ObservableOnSubscribe<SetMonitorResult.Result> {
        private final String json;
        private final String heart;
        /**
         * A countdown in seconds, decremented on the timer's thread, which is why it is volatile.
         * Starting at 25, the 26th tick takes it to -1, so the socket is closed about 26 seconds
         * after connecting.
         */
        private volatile long timeout = 25;
        Disposable timer;

        public SetMonitorRequest(String json, String heart) {
            this.json = json;
            this.heart = heart;
        }

        @Override
        public void subscribe(@NonNull ObservableEmitter<SetMonitorResult.Result> e) throws Exception {
            CoderFactory factory = MyApplication.getInstance().getNetworkClient().getCoderFactory();
            final SecureStringSocketEngine engine = new SecureStringSocketEngine("server.example", 11645, factory, true);
            try {
                engine.connect();
            } catch (IOException e1) {
                engine.disconnect();
                if (!e.isDisposed()) {
                    e.onError(new NetworkException());
                }
                return;
            }
            timer = Observable.interval(1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                @Override
                public void accept(@NonNull Long tick) throws Exception {
                    // Once the value is negative, every later tick calls disconnect again until
                    // the timer is disposed.
                    if (--timeout < 0) {
                        engine.disconnect();
                    }
                }
            });
            // RxJava runs this cancellable when the subscriber disposes. It is given both the
            // timer and the engine, so a blocked read can be released.
            e.setCancellable(IOUtil.closeOnCancel(timer, engine));
            IOUtil.write(engine, json);
            Gson gson = MyApplication.getInstance().getNetworkClient().getGson();
            // Replies with a nonzero code are skipped and the loop reads again. Only a code 0
            // reply, a null read or a dispose leaves the loop.
            while (true){
                String reply = IOUtil.read(engine);
                // A null reply, including one caused by the timeout's disconnect, ends the stream
                // with NetworkException.
                if (reply == null){
                    engine.disconnect();
                    if (!e.isDisposed()) {
                        e.onError(new NetworkException());
                    }
                    break;
                }
                // A dispose during a blocking read closes the socket, so the read returns null;
                // this catches a dispose that comes just as a reply arrives.
                if (e.isDisposed()){
                    engine.disconnect();
                    break;
                }
                SetMonitorResult result = gson.fromJson(reply, SetMonitorResult.class);
                if (result.code == 0){
                    // State 0 is passed on as it is. Any other state still completes normally, but
                    // is marked isPowerOff first: for example, code 0 with state 1 emits a result
                    // with isPowerOff true and then completes.
                    if (result.result.state == 0){
                        engine.disconnect();
                        // Emission is skipped when the subscriber has already gone, since the
                        // connection is closed either way.
                        if (!e.isDisposed()) {
                            e.onNext(result.result);
                            e.onComplete();
                        }
                    }else {
                        engine.disconnect();
                        result.result.isPowerOff = true;
                        if (!e.isDisposed()) {
                            e.onNext(result.result);
                            e.onComplete();
                        }
                    }
                    break;
                }
            }
        }
    }
}
