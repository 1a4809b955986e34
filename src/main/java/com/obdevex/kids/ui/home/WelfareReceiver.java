/*
 * Turns a welfare broadcast into a popup. It takes the WelFareData from the "data" extra, closes
 * any popup still open, and shows the new one unless the preferences mark the item as read.
 */
package com.obdevex.kids.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obdevex.kids.ui.welfare.WelFareData;

class WelfareReceiver extends BroadcastReceiver {

    final HomeViewDelegateImp delegate;

    WelfareReceiver(HomeViewDelegateImp delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WelFareData data = (WelFareData) intent.getSerializableExtra("data");

        if (delegate.welfarePop != null && delegate.welfarePop.isShowing())
            delegate.welfarePop.dismiss();
        SharedPreferences sharedPreferences = context.getSharedPreferences("welfare_data",
                Activity.MODE_PRIVATE);
        String isread = sharedPreferences.getString("isread", "");
        // A missing isread reads as "", so an item never marked read still pops up.
        if (!isread.equals("1")) {
            //进行弹窗
            delegate.showWelfarePop(data);
        }
    }
}
