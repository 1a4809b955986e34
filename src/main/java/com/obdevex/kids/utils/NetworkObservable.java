/*
 * Emits network connectivity changes as Booleans, true when connected and false when the
 * connection is lost, based on the system connectivity broadcast. Each subscription registers its
 * own receiver on the given context and unregisters it on dispose, which MainThreadDisposable runs
 * on the main thread.
 */
package com.obdevex.kids.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * 网络监听
 */
public class NetworkObservable extends Observable<Boolean> {

    private Context context;

    public NetworkObservable(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected void subscribeActual(Observer<? super Boolean> observer) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            /**
             * Starts false and is kept per subscription. Only changes are emitted, so a first
             * broadcast that reports a working connection emits nothing.
             */
            private boolean lastState;

            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_NO_CONNECTIVITY is true when there is no network, so the emitted value is
                // its inverse.
                boolean currState = intent.getBooleanExtra ( ConnectivityManager.EXTRA_NO_CONNECTIVITY,false );
                if(lastState != currState){
                    lastState = currState;
                    observer.onNext(!currState);
                }
            }
        };
        // The disposable is handed over before the receiver is registered, so the observer can
        // cancel before any event arrives.
        observer.onSubscribe ( new MainThreadDisposable ( ) {
            @Override
            protected void onDispose() {
                context.unregisterReceiver ( receiver );
            }
        } );
        context.registerReceiver ( receiver, new IntentFilter ( ConnectivityManager.CONNECTIVITY_ACTION ) );
    }


    /** 判断网络是否连接 */
    private boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network counts as not connected.
        if (info != null && info.isConnected())
            return true;
        return false;
    }
}
