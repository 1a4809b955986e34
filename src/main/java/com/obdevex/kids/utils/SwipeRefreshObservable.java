package com.obdevex.kids.utils;

import android.support.v4.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * Emits an item each time the user pulls the layout to refresh. The first subscription to an
 * instance also shows the spinner and emits once at once, so the first load starts without a
 * gesture. Later subscriptions to the same instance (e.g. through retry() after an error) only
 * wait for the next gesture, so a failing load is not retried in a loop. Subscribe on the main
 * thread; disposing removes the listener.
 */
public class SwipeRefreshObservable extends Observable<Object> {

    private static final Object SIGNAL = new Object();

    private final SwipeRefreshLayout layout;
    private boolean first = true;

    public SwipeRefreshObservable(SwipeRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    protected void subscribeActual(final Observer<? super Object> observer) {
        final MainThreadDisposable disposable = new MainThreadDisposable() {
            @Override
            protected void onDispose() {
                layout.setOnRefreshListener(null);
            }
        };
        observer.onSubscribe(disposable);
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!disposable.isDisposed()) {
                    observer.onNext(SIGNAL);
                }
            }
        });
        if (first) {
            first = false;
            layout.setRefreshing(true);
            observer.onNext(SIGNAL);
        }
    }
}
