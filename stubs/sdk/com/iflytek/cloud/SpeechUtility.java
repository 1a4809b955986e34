// Stand-in for the iFlytek MSC speech SDK (not served by any registry): a speech service that understands only the result a test gives it.
package com.iflytek.cloud;

import android.content.Context;

/** Holds the app's registration; the local service needs nothing from it. */
public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }
}
