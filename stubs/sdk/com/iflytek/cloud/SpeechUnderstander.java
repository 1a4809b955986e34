// Stand-in for the iFlytek MSC speech SDK (not served by any registry): a speech service that understands only the result a test gives it.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * A session runs from startUnderstanding to stopUnderstanding. When it stops, the listener gets
 * onEndOfSpeech and then the result a test set with setNextResult (used once), or an error when
 * none was set. Callbacks come on the main thread; cancel and destroy drop those not yet delivered.
 */
public class SpeechUnderstander {
    public static final int ERROR_NO_RESULT = 1;

    private static String nextResult;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private SpeechUnderstanderListener listener;
    private boolean understanding;
    private int generation;

    private SpeechUnderstander() {
    }

    public static synchronized void setNextResult(String json) {
        nextResult = json;
    }

    private static synchronized String takeNextResult() {
        String result = nextResult;
        nextResult = null;
        return result;
    }

    public static SpeechUnderstander createUnderstander(Context context, final InitListener listener) {
        SpeechUnderstander understander = new SpeechUnderstander();
        if (listener != null) {
            understander.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return understander;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public int startUnderstanding(final SpeechUnderstanderListener listener) {
        this.listener = listener;
        understanding = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        return 0;
    }

    public boolean isUnderstanding() {
        return understanding;
    }

    public void stopUnderstanding() {
        if (!understanding) return;
        understanding = false;
        final SpeechUnderstanderListener current = listener;
        final String result = takeNextResult();
        post(new Runnable() {
            @Override
            public void run() {
                current.onEndOfSpeech();
                if (result != null) {
                    current.onResult(new UnderstanderResult(result));
                } else {
                    current.onError(new SpeechError(ERROR_NO_RESULT, "nothing was understood"));
                }
            }
        });
    }

    public void cancel() {
        understanding = false;
        listener = null;
        generation++;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private void post(final Runnable callback) {
        final int posted = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (posted == generation) callback.run();
            }
        });
    }
}
