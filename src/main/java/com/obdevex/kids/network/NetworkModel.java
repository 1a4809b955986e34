/*
 * Helper that runs socket requests asynchronously and reports back through a NetworkListener. Each
 * request's subscription is collected in one CompositeDisposable, and onStop disposes them all so
 * pending results are not delivered. Once disposed, the composite also disposes anything added
 * later, so this model cannot run new requests after onStop.
 */
package com.obdevex.kids.network;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.utils.ThreadTransformer;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class NetworkModel {

    public interface NetworkListener<T> {

        void onError(Throwable e);

        void onSuccess(T t);
    }

    /**
     * Bundles the object to serialize as the request, the callback, and the class Gson parses the
     * reply into.
     */
    public static class SocketRequest<T> {
        Object params;
        NetworkListener<T> listener;
        Class<T> clazz;

        public SocketRequest(Object params, NetworkListener<T> listener, Class<T> clazz) {
            this.params = params;
            this.listener = listener;
            this.clazz = clazz;
        }
    }

    private final NetworkClient networkClient;
    private final CompositeDisposable compositeDisposable;

    public NetworkModel() {
        networkClient = MyApplication.getInstance().getNetworkClient();
        compositeDisposable = new CompositeDisposable();
    }

    public void onStop() {
        compositeDisposable.dispose();
    }

    public <T> void loadDataFromServer(final SocketRequest<T> request) {
        networkClient.socketRequest(request.clazz, request.params)
                .compose(new ThreadTransformer<T>())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull T t) {
                        // socketRequest emits at most one value, so onSuccess runs at most once; a
                        // null reply arrives in onError as a NetworkException.
                        request.listener.onSuccess(t);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        request.listener.onError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
