package com.obdevex.kids.components;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.obdevex.kids.logic.PushManager;

/**
 * Receives the push client id, which goes to the server, and push messages, which start a fetch
 * of the new notices and messages.
 */
public class GetuiIntentService extends GTIntentService {
    @Override
    public void onReceiveClientId(Context context, String clientId) {
        PushManager.updatePushClientId(clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        PushManager.getPushData(new String(message.getPayload()));
    }
}
