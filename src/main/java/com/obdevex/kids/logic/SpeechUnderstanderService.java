/*
 * Wraps the speech SDK's understander and publishes each understanding result as a String array on
 * a PublishSubject. The constructor sets up the SDK and its parameters, and start, stop and cancel
 * drive a session. Of the listener methods the SDK calls back, only onResult and onError emit. A
 * parsed result gives {date, time, content} and any failure gives an empty array, so subscribers
 * test the length. destroy frees the understander and completes the stream.
 */
package com.obdevex.kids.logic;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.UnderstanderResult;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import org.json.JSONObject;

public class SpeechUnderstanderService implements SpeechUnderstanderListener {

    SpeechUnderstander mSpeechUnderstander;

    /**
     * PublishSubject does not replay, so a subscriber through onUnderstanderResult sees only
     * results that arrive after it subscribes.
     */
    private final PublishSubject<String[]> subject;

    public SpeechUnderstanderService(Context context) {
        SpeechUtility.createUtility(context, "appid=YOUR_IFLYTEK_APPID");
        mSpeechUnderstander = SpeechUnderstander.createUnderstander(context, null);
        mSpeechUnderstander.setParameter("language", "zh_cn");
        mSpeechUnderstander.setParameter("accent", "mandarin");
        mSpeechUnderstander.setParameter("domain", "iat");
        mSpeechUnderstander.setParameter("nlp_version", "2.0");
        // JSON results are what onResult parses.
        mSpeechUnderstander.setParameter("result_type", "json");
        subject = PublishSubject.create();
    }

    public void start() {
        // A running session is stopped first, so startUnderstanding always opens a new one with
        // this object as listener.
        if (mSpeechUnderstander.isUnderstanding()) {
            mSpeechUnderstander.stopUnderstanding();
        }
        mSpeechUnderstander.startUnderstanding(this);
    }

    public void stop() {
        mSpeechUnderstander.stopUnderstanding();
    }

    public void cancel() {
        mSpeechUnderstander.cancel();
    }

    public void destroy() {
        mSpeechUnderstander.destroy();
        // After onComplete the subject drops further emissions, so results from a later session
        // are not delivered.
        subject.onComplete();
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {

    }

    @Override
    public void onBeginOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onResult(UnderstanderResult understanderResult) {
        String resultString = understanderResult.getResultString();

        try {
            JSONObject object = new JSONObject(resultString);
            // A missing rc counts as -1, so only an explicit rc of 0 is parsed; any other value
            // emits an empty array.
            if (object.optInt("rc", -1) == 0) {
                // getJSONObject and getString throw when a key is missing, and the catch below
                // turns that into an empty array.
                JSONObject slots = object.getJSONObject("semantic").getJSONObject("slots");
                JSONObject datetime = slots.getJSONObject("datetime");

                String date = datetime.getString("date");
                String time = datetime.getString("time");
                String content = slots.getString("content");
                // One trailing 。 is removed, e.g. 4 characters ending in 。 become the first 3.
                if (content.endsWith("。")) {
                    content = content.substring(0, content.length() - 1);
                }
                subject.onNext(new String[]{date, time, content});
            } else {
                subject.onNext(new String[0]);
            }

        } catch (Exception e) {
            e.printStackTrace();
            subject.onNext(new String[0]);
        }
    }

    @Override
    public void onError(SpeechError speechError) {
        // Errors emit an empty array instead of calling onError, so the stream stays open for the
        // next session.
        subject.onNext(new String[0]);
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

    }

    public Observable<String[]> onUnderstanderResult() {
        return subject;
    }


}
