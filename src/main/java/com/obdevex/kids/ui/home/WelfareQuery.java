/*
 * Asks the server for the current welfare item on each start call, and stores and may announce it
 * when the code is 0 and a result is present. showPop overwrites all saved fields in the private
 * "welfare_data" preferences and resets isread to "0" only when htmlurl differs from the saved
 * one. When iftanchu is "1", it copies the fields into a WelFareData and sends it as the "data"
 * extra of a LocalBroadcastManager broadcast with ACTION, so only receivers registered in this
 * app's process see it.
 */
package com.obdevex.kids.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.WelfareHandlerParams;
import com.obdevex.kids.network.response.WelfareResult;
import com.obdevex.kids.ui.welfare.WelFareData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Fetches the welfare item, keeps it in the "welfare_data" preferences (a new item is unread
 * again) and, when it is to pop up, sends it to WelfareReceiver.
 */
class WelfareQuery implements WelfareInterface {
    /**
     * Receivers must register for exactly this action string to get the pop-up data.
     */
    static final String ACTION = "com.obdevex.kids.action.WELFARE";

    private final Context context;

    WelfareQuery(Context context) {
        // Only the application context is kept, so this object holds no reference to the activity
        // that created it.
        this.context = context.getApplicationContext();
    }

    void start() {
        // The request runs on NetworkClient's scheduler and results arrive on the main thread.
        // Errors are only printed.
        MyApplication.getInstance().getNetworkClient().socketRequest(WelfareResult.class, new WelfareHandlerParams())
                .subscribeOn(NetworkClient.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WelfareResult>() {
                    @Override
                    public void accept(WelfareResult welfareResult) {
                        if (welfareResult.code == 0 && welfareResult.result != null) {
                            showPop(welfareResult);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void showPop(WelfareResult welfareResult) {
        WelfareResult.Result result = welfareResult.result;
        SharedPreferences sharedPreferences = context.getSharedPreferences("welfare_data", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // String.valueOf turns a null htmlurl into "null", so the comparison cannot throw. For
        // example, saved "" and a new URL reset isread to "0", while the same URL keeps the old
        // isread.
        if (!String.valueOf(result.htmlurl).equals(sharedPreferences.getString("htmlurl", ""))) {
            edit.putString("isread", "0");
        }
        // commit writes synchronously, so the new values are saved before any broadcast below is
        // sent.
        edit.putString("iftanchu", result.iftanchu)
                .putString("title", result.title)
                .putString("descinfo", result.descinfo)
                .putString("tflag", result.tflag)
                .putString("htmlurl", result.htmlurl)
                .putString("imgurl", result.imgurl)
                .putString("mediaurl", result.mediaurl)
                .commit();
        // The constant is compared first, so a null iftanchu just means no pop-up.
        if ("1".equals(result.iftanchu)) {
            WelFareData data = new WelFareData();
            data.title = result.title;
            data.descinfo = result.descinfo;
            data.tflag = result.tflag;
            data.htmlurl = result.htmlurl;
            data.imgurl = result.imgurl;
            data.mediaurl = result.mediaurl;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION).putExtra("data", data));
        }
    }
}
