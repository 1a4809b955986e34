package com.obdevex.kids.utils;

import com.obdevex.kids.network.NetworkClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Runs the upstream work on the shared network pool (NetworkClient.scheduler) and delivers the
 * results on the main thread.
 */
public class ThreadTransformer<T> implements ObservableTransformer<T, T> {

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.subscribeOn(NetworkClient.scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
