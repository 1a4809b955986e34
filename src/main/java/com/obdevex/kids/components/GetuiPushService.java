package com.obdevex.kids.components;

import com.igexin.sdk.PushService;

/**
 * The push SDK's service, run in the app (PushManager.start names it).
 */
public class GetuiPushService extends PushService {
}
