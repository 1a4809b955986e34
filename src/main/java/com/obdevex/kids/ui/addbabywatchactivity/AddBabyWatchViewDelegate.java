/*
 * View contract for the add-watch screen: it accepts the watch IMEI and receives activity results
 * from the host.
 */
package com.obdevex.kids.ui.addbabywatchactivity;

import android.content.Intent;

import com.obdevex.kids.base.ViewDelegate;

public interface AddBabyWatchViewDelegate extends ViewDelegate{

    void setImei(String imei);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
