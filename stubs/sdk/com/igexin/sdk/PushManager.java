// Stand-in for the Getui push SDK (not served by any registry): a local push client that keeps its state and client id.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * initialize turns push on and starts the app's push service; once the app's intent service is
 * registered while push is on, it receives the client id. deliverMessage stands for a message sent
 * from the push server: it reaches the intent service only while push is on.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();

    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Class<? extends Service> pushService;
    private Class<? extends GTIntentService> intentService;
    private boolean on;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context, Class<? extends Service> serviceClass) {
        pushService = serviceClass;
        on = true;
        context.startService(new Intent(context, serviceClass));
        sendClientId(context);
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentService = serviceClass;
        sendClientId(context);
    }

    public synchronized void stopService(Context context) {
        on = false;
        if (pushService != null) {
            context.stopService(new Intent(context, pushService));
        }
    }

    /** The client id, or null while push is off. */
    public synchronized String getClientid(Context context) {
        return on ? clientId : null;
    }

    /** Returns whether the message was handed to the app's intent service. */
    public synchronized boolean deliverMessage(Context context, String payload) {
        if (!on || intentService == null) return false;
        context.startService(new Intent(context, intentService)
                .putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8)));
        return true;
    }

    private void sendClientId(Context context) {
        if (on && intentService != null) {
            context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }
}
