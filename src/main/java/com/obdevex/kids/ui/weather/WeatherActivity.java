/*
 * Shows the weather for one watch by talking to CoreService over Messengers. Binding starts in
 * afterViews; once connected, the screen names its watch as the selected one, and replies come
 * back to handleMessage through the replyTo messenger, where a matching weather reply is drawn as
 * one row per forecast day. Messages go out only while the service messenger is set, and onDestroy
 * deregisters before it unbinds.
 */
package com.obdevex.kids.ui.weather;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.IHandler;
import com.obdevex.kids.base.StaticHandler;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.CoreService;
import com.obdevex.kids.entities.HFForecastWeather;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The forecast of the city the watch is in, as CoreService fetches it for the selected watch
 * (message 1008): each day's condition icon and temperatures.
 */
@EActivity(R.layout.activity_weather)
public class WeatherActivity extends ThemedActivity implements IHandler, ServiceConnection {
    @Extra("terminal")
    Terminal terminal;
    @ViewById
    Title title;
    @ViewById
    TextView city_tv;
    @ViewById
    LinearLayout days_ll;
    /**
     * Every outgoing message carries this messenger as its replyTo, so the service has an address
     * for its replies; its handler is built on this activity, which implements IHandler.
     */
    private final Messenger replyTo = new Messenger(new StaticHandler(this));
    /**
     * Null before onServiceConnected and again after a disconnect; send checks it, so messages
     * sent outside those times are dropped without error.
     */
    private Messenger service;

    @AfterViews
    void afterViews() {
        title.setTitle(getString(R.string.h_weather_title, terminal.name));
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The connection arrives later through onServiceConnected, so nothing can be sent here
        // yet; BIND_AUTO_CREATE starts the service if it is not running.
        bindService(new Intent(this, CoreService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = new Messenger(binder);
        Bundle bundle = new Bundle();
        bundle.putParcelable(CoreService.PARAM_1, terminal);
        send(CoreService.MSG_SET_SELECTED_TERMINAL, bundle);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == CoreService.MSG_WEATHER_CALL_BACK) {
            Weather weather = msg.getData().getParcelable(CoreService.PARAM_1);
            // A reply carrying another watch's id is ignored, so only the watch this screen was
            // opened for is ever drawn.
            if (terminal.terminalid.equals(weather.terminalid)) {
                show(weather);
            }
        }
    }

    private void show(Weather weather) {
        city_tv.setText(weather.cityName);
        // Clearing first makes a repeated reply replace the rows rather than append a second copy
        // of them.
        days_ll.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (HFForecastWeather day : weather.daily_forecast) {
            // The parent is passed for its layout params, but attachToRoot is false because the
            // row is added only after it is filled.
            View row = inflater.inflate(R.layout.item_weather, days_ll, false);
            ((TextView) row.findViewById(R.id.date_tv)).setText(day.date);
            ((TextView) row.findViewById(R.id.cond_tv)).setText(day.cond.txt_d);
            ((TextView) row.findViewById(R.id.tmp_tv)).setText(day.tmp.min + "-" + day.tmp.max + "℃");
            // The drawable name is built from the condition code, so code 101 looks up
            // weather_101_s; getIdentifier returns 0 when no such drawable exists, and the next
            // line then falls back to weather_999_s.
            int icon = getResources().getIdentifier("weather_" + day.cond.code_d + "_s", "drawable", getPackageName());
            ((ImageView) row.findViewById(R.id.icon_iv)).setImageResource(icon != 0 ? icon : R.drawable.weather_999_s);
            days_ll.addView(row);
        }
    }

    private void send(int what, Bundle data) {
        if (service != null) {
            Message msg = Message.obtain(null, what);
            msg.replyTo = replyTo;
            msg.setData(data);
            // A RemoteException is only logged, so the message is lost and the caller is not told.
            try {
                service.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This must come before unbindService, since send needs the service messenger still set;
        // the data is null because the message carries nothing.
        send(CoreService.MSG_UN_REGISTER_LISTENER, null);
        unbindService(this);
    }
}
