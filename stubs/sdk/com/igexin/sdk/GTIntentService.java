// Stand-in for the Getui push SDK (not served by any registry): a local push client that keeps its state and client id.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

/** Hands each intent from PushManager to the app's callbacks on the main thread, then stops. */
public abstract class GTIntentService extends Service {
    static final String EXTRA_CLIENT_ID = "com.igexin.sdk.client_id";
    static final String EXTRA_PAYLOAD = "com.igexin.sdk.payload";

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String clientId = intent.getStringExtra(EXTRA_CLIENT_ID);
            if (clientId != null) {
                onReceiveClientId(this, clientId);
            }
            byte[] payload = intent.getByteArrayExtra(EXTRA_PAYLOAD);
            if (payload != null) {
                onReceiveMessageData(this, new GTTransmitMessage(payload));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
