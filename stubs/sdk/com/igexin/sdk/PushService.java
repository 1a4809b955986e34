// Stand-in for the Getui push SDK (not served by any registry): a local push client that keeps its state and client id.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The app's push service extends this; the local client needs it only to run. */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
